package com.solratra.business.config;

import android.content.Context;

import com.solratra.android.R;
import com.solratra.android.database.ConfigurationDBHelper;
import com.solratra.android.enumeration.CommunicationEncryptionType;
import com.solratra.android.utils.Config;
import com.solratra.android.utils.Constants;
import com.solratra.infraestructure.data.Security;
import com.solratra.infraestructure.utils.Conversions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Conserva la configuración de la aplicación
 * (no de estado de la aplicación, si no estático)
 */

public class Configuration {

    private int myBeepLength; 
    private boolean myDisplayCredit;
    private Context context;
    

    /**
     * A pending config file is imported before display_credit is read, so the imported value takes
     * effect in this instance.
     */
    public Configuration(Context context){
    	
    	this.context = context;
    	
        myBeepLength = -1;
        
        if(newConfigFileFound()){
        	parseNewConfigFile();
        }
        
        // A missing label shows the credit; any stored value other than 1 hides it.
        int display = getIntValue("display_credit");
        if (display == -1) {
        	myDisplayCredit = Constants.DEFAULT_DISPLAY_CREDIT_LEFT;
        } else {
        	myDisplayCredit = (1 == display);
        }
 
    }
    
    public CommunicationEncryptionType getEncryption(){
    	
    	String value = getValue("encryption");
    	return Security.getEncryptionByCode(value);
    	
    }
    
    public void setEncryption(CommunicationEncryptionType value){
    	// These codes must match what Security.getEncryptionByCode reads back in getEncryption. A
    	// null argument throws NullPointerException from the switch.
    	switch (value) {
			case TRIPLE_DES:
				setValue("encryption", "31");
				break;
			case AES:
				setValue("encryption", "11");
				break;
			case NONE:
			default:
				setValue("encryption", "none");
				break;
		}
    }
    
    public byte[] getCypherKey(){
    	
    	byte[] resultArray;
    	String result = getValue("cypher_key");
    	
    	// An empty array means no key is configured; callers must check the length.
    	if(result.length() == 0 ){
    		resultArray = new byte[0];
    	}else{
    		// Byte arithmetic wraps, so a stored first byte of 0x7F yields 0x80.
    		resultArray = Conversions.hexStringToByteArray(result);
    		
    		// La clave guardada tiene el primer byte decrementado en uno
            resultArray[0]++;
    	}
    	
    	return resultArray;
    }
    
    public byte[] getCypherInitVector(){
    	
    	byte[] resultArray;
    	String result = getValue("cypher_init_vector");
    	
    	if(result.length() == 0 ){
    		resultArray = new byte[0];
    	}else{
    		resultArray = Conversions.hexStringToByteArray(result);
    	}
    	
    	return resultArray;
    }
    
    public String getServerPassword(){
    	
    	return getValue("server_password");
    	
    }
    
    /**
     * @param value El nuevo password necesario para comunicarse con el servidor
     */
    public void setServerPassword(String value){
    	setValue("server_password", value);
    }
    
    
    
    public String getServerUserName(){
    	
    	return getValue("server_username");
    }
    
    /**
     * @param value El nuevo user name para comunicarse con el servidor
     */
    public void setServerUserName(String value){
    	setValue("server_username", value);
    }
    
    
    
    
    public String getTpvNum(){
    
    	String num = getValue("tpv_num");
    	if(num.length() == 0 ){
    		// Used when no terminal number is configured.
    		num = "00001";
    	}
    	return num;
    }
    
    public void setTpvNum(String value){
    	setValue("tpv_num", value);
    }
    
    public String getGprsPinNumber(){
    	
    	return getValue("gprs_pin_number"); 
    }
    
    public void setGprsPinNumber(String value){
    	setValue("gprs_pin_number", value);
    }
    
    
    public int getEth1Port(){
    
    	return getIntValue("eth1_port");
    }
    
    public void setEth1Port(int value){
    	// Stored as a string without a sign check. A missing port reads as -1.
    	setValue("eth1_port", String.valueOf(value));
    }
    
    public String getEth1Ip(){
    	
    	// The private transaction server, probed by DetectConnection and used by Comms.
    	String ip = getValue("eth1_ip");
    	return ip.length() == 0 ? "192.168.11.6" : ip;
    }
    
    public void setEth1Ip(String value){
    	setValue("eth1_ip", value);
    }
    
    
    //Cantidad de tiempo de error de comunicación
    public int getCommErrorTimeoutSec(){
    	  
    	int result = getIntValue("comm_error_timeout");
        if (result == -1) {
            // The default is 600 s, which is 10 minutes.
            result = Constants.DEFAULT_COMM_ERROR_TIMEOUT_SECS;
        }
      return result;
    	
    }
    
    /**
     * Si está marcado muestra el crédito en la pantalla principal 
     * @return el estado de la visualización del crédito
     */
    
    public boolean getDisplayCreditLeft(){
    	return myDisplayCredit;
    }
    
    
    /**
     * 
     * @return Máximo tiempo de espera en segundos a una respuesta del servidor
     */
    public int getTransactionTimeoutSec(){
        int result = getIntValue("transaction_timeout");
        if (result == -1) {
            // Comms multiplies this by 1000 for the socket read timeout, so the default of 60
            // gives 60000 ms.
            result = Constants.DEFAULT_TRANSACTION_TIMEOUT;
        }
        return result;
    }

    public int getScreenSaverDelaySecs(){
        int result = getIntValue("screensaver_delay");
        if (result == -1) {
            // The default is 180 s.
            result = Constants.DEFAULT_SCREENSAVER_DELAY;
        }
        return result;
    }
    
    /**
     * 
     * @return La longitud del sonido de un tono, 0 si no sufre en modo silencioso
     */
    public int getBeepLengthMsecs(){
        int result;
        // Any value of 0 or more is cached for the life of this instance, including 0 for silent
        // mode. Later table changes are not seen.
        if(myBeepLength >= 0){
            result = myBeepLength;
        }else{
            result = getIntValue("key_press_sound_time");
            if(result == -1){
                result = Constants.DEFAULT_BEEP_LENGTH_MSECS;
                myBeepLength = result;
            }else{
                myBeepLength = result;
            }
        }
        return result;
    }
    
    /**
     * @return La puerta de entrada de la red local para conexiones Ethernet
     */
    public String getEthernetGateway(){
    	return getValue("ethernet_gateway");
    }
    
    /**
     * @param gat La nueva puerta de la red local para conexiones Ethernet
     */
    public void setEthernetGateway(String gat){
    	setValue("ethernet_gateway", gat);
    }
    
    /**
     * @return IP dentro de la red local
     */
    public String getEthernetLocalIp(){
    	return getValue("ethernet_local_ip");
    }
    
    /**
     * @param ip dentro de la red local para conexiones Ethernet
     */
    public void setEthernetLocalIp(String ip){
    	setValue("ethernet_local_ip", ip);
    }
    
    /**
     * 
     * @return La máscara de la red local para conexiones Ethernet
     */
    public String getEthernetMask(){
    	return getValue("ethernet_netmask");
    }
    
    /**
     * @param mask La nueva máscara de la red local para conexiones Ethernet
     */
    public void setEthernetMask(String mask){
    	setValue("ethernet_netmask", mask);
    }
    
    
    /**
     * 
     * @return si ip estática está definida
     */
    public boolean getStaticIpDefined(){
    	// A static IP counts as defined only when all three values are non-empty.
    	return getEthernetGateway().length() != 0
    			&& getEthernetLocalIp().length() != 0
    			&& getEthernetMask().length() != 0;
    }
    
    
    /**
     * 
     * @return cierto si los turnos están desactivados
     */
    public boolean getTurnsAreDisabled(){
    	// Only an exact "0" disables turns; a missing label leaves them active.
    	return getValue("turns_are_active").equals("0");
    }
    
    
    /**
     * 
     * @return La dirección de la máquina de actualizaciones
     */
    public String getFtpUpdatesIp(){
    	String ftpIp = getValue("ftp_updates_ip");
    	if(ftpIp.equals(""))
    		ftpIp = context.getString(R.string.ftp_updates_ip);
    	
    	return ftpIp;
    }
    /**
     * 
     * @return La dirección de la máquina de actualizaciones en la red privada
     */
    public String getFtpUpdatesPrivateIp(){
    	String ftpIp = getValue("ftp_updates_private_ip");
    	return ftpIp.length() == 0 ? "192.168.11.21" : ftpIp;
    }
    
    /**
     * 
     * @return El usuario autorizado en la FTP
     */
    public String getFtpUpdatesUser(){
    	String ftpUser = getValue("ftp_updates_user");
        if(ftpUser.length() == 0)
            ftpUser = context.getString(R.string.ftp_updates_user);
    	return ftpUser;
    }
    
    /**
     * @return La clave de acceso a la FTP
     */
    public String getFtpUpdatesPwd(){
    	String ftpPwd = getValue("ftp_updates_pwd");
        if(ftpPwd.length() == 0)
            ftpPwd = context.getString(R.string.ftp_updates_pwd);
    	return ftpPwd;
    }
    
    
    /**
     * @return El password necesario para desbloquear despues de entrar en el screen saver
     */
    public String getScreensaverPwd(){
        String scrPwd = getValue("pwd_in_screensaver");
        if(scrPwd.length() == 0)
            scrPwd = Config.SCREENSAVER_PWD;
        return scrPwd;
    }


    public int getNumTicketsToSave(){
    	
        int result = getIntValue("num_ult_opers");
        if (result == -1) {
            result = Constants.DEFAULT_NUM_TICKETS_SAVED;
        }
        return result;
    }
    
    /**
     * 
     * @return El directorio en el servidor donde buscar los banners
     */
    public String getBannersServerFolder(){
    	String bannersValue = getValue("banners_server_folder");
        if(bannersValue.length() == 0)
            bannersValue = context.getString(R.string.banner_server_folder);
    	return bannersValue;
    }
    
    /**
     * @return El teléfono de contacto a utilizar en los tickets de venta
     */
    public String getContactPhone(){
    	String customerServicePhone = getValue("title2");
        if(customerServicePhone.length() == 0)
            customerServicePhone = context.getString(R.string.customer_service_phone_def);
    	return customerServicePhone;
    }
  
    /**
     * @return El mail de contacto a utilizar en los tickets de venta
     */
    public String getContactMail(){
    	String customerServiceMail =  getValue("title3") ;
        if(customerServiceMail.length() == 0)
            customerServiceMail = context.getString(R.string.customer_service_mail_def);
    	return customerServiceMail;
    }
    
    public boolean getDisplayBanners(){
    	    	
        // A missing label shows the banners; any stored value other than 1 hides them.
        int result = getIntValue("banners");
        if (result == -1) {
            return Constants.DEFAULT_DISPLAY_BANNERS;
        }
        return result == 1;
    	
    	
    }


	  
  /**
   * Lee de la tabla un valor entero; los datos se guardan como String
   * para no tener que montar 2 implementaciones de la misma lógica.
   *
   * @param dataLabel Etiqueta del dato
   * @return valor de la etiqueta, -1 si no existe o no es un entero
   */
  public int getIntValue(String dataLabel) {
  	int result = -1;

  	String resultStr = getValue(dataLabel);
  	if (resultStr.length() != 0) {
  		try {
  			result = Integer.parseInt(resultStr);
  		} catch (Exception e) {
  		}	
  	}
  	return result;
  }
 
  /**
   * Recoge el String asociado a una etiqueta
   * @param dataLabel Etiqueta
   * @return El String con el valor de la Db
   */
  public String getValue(String dataLabel) {
	  ConfigurationDBHelper db = new ConfigurationDBHelper(this.context);
	  // Missing labels read as "", so callers treat an empty value as unset.
	  return 	(!isSet(dataLabel)) ? "" : db.getDBValue(dataLabel);
  }
  
  
  /**
   * 
   * @param dataLabel
   * @param value
   * Guarda un dato dependiendo de si está o no definido en la base de datos 
   * lo crea o lo actualiza de forma correspondiente
   * @return True si lo ha incluido en base de datos
   */
  public boolean setValue(String dataLabel, String value) {
	  	boolean result = false;
	  	
		  	// Unlike AppState, empty values are stored here, and they read back the same as a
		  	// missing label.
		  	if ((dataLabel.length() != 0) && (dataLabel != null) && (value != null)) {
		  		
		  		if(isSet(dataLabel)){
		  			ConfigurationDBHelper db = new ConfigurationDBHelper(context);
		  			result = db.updateDBValue(dataLabel, value);
		  		}else{
		  			result = addValue(dataLabel, value);
		  		}
		  	}
	  	
	  	return result;
  	}
  
  /**
   * 
   * @param dataLabel
   * @return True si la etiqueta ya se ha configurado anteriormente
   */
  public boolean isSet(String dataLabel) {
	  ConfigurationDBHelper db = new ConfigurationDBHelper(this.context);
	  return db.isDBSet(dataLabel);
  }
	  /**
	   * Añade una etiqueta y un valor a la base de datos, si no existe
	   * @param dataLabel Etiqueta a añadir
	   * @param value Valor que se guarda
	   * @return Verdadero si lo añadió correctamente
	   */
	  public boolean addValue(String dataLabel, String value) {
	  	ConfigurationDBHelper db = new ConfigurationDBHelper(context);
	  	return db.addDBValue(dataLabel, value);
	  }
	  
	  /**
	   * 
	   * @return Número de items en la tabla
	   */
	  public int getNumConfigItems(){
		  ConfigurationDBHelper db = new ConfigurationDBHelper(context);
		  return db.getTableDBEntries();
	  }
	  /**
	   * Borra una entrada de la base de datos
	   * @param dataLabel Etiqueta
	   * @return True y lo borró
	   */
	  public boolean deleteValue(String dataLabel) {
	  	ConfigurationDBHelper db = new ConfigurationDBHelper(context);
	  	return db.deleteDBValue(dataLabel);
	  }
	  
	  /**
	   * Borra todo el contenido de la table
	   * @return TRUE si la tabla ha sido borrada completamente
	   */
	  public boolean deleteTableValues() {
	  	ConfigurationDBHelper db = new ConfigurationDBHelper(context);
	  	return db.deleteTableValues();
	  }
	  
	  
	  
	  //Import new config file
	  private boolean newConfigFileFound(){
		  
		  File myDir = null;
		  
		  // getDir creates the directory if it does not exist.
		  myDir = context.getDir("csq_files", Context.MODE_PRIVATE);
		  File myFile = new File(myDir, Constants.CONFIG_FILE_NAME);
		
		  return myFile.exists();
	  
	  }
	  
	  /**
	   * Parsea los valores que se encuentran en el fichero de intercambio y los interpreta
	   * @return true si había fichero de configuración, false en caso contrario.
	   */
	  private boolean parseNewConfigFile(){
			// The whole table is cleared before import, so any label absent from the file falls
			// back to its default. The method returns true whenever the file existed, even if
			// reading failed.
			boolean parsed = false;
			
			AppState appState = new AppState(context);
			
			if(newConfigFileFound()){

				deleteTableValues();
				
				 String line = "";
				 BufferedReader br;
				 File myFile = null;
				 File myDir = null;

				  try {
					  myDir = context.getDir("csq_files", Context.MODE_PRIVATE);
					  myFile = new File(myDir, Constants.CONFIG_FILE_NAME);
					  br = new BufferedReader(new FileReader(myFile));
					  while ((line = br.readLine()) != null) {
						  // Only lines with exactly one comma are used. "key," splits to one
						  // field, because trailing empty fields are dropped, so that line is
						  // skipped.
						  String [] data = line.split(",");
						  if(data.length == 2){
							
							//La variable turno de trabajador y número de operacion son del estado de la aplicacion y no de la configuración
							if(data[0].equals("worker_turn_number") ||
							   data[0].equals("operation_number")) 
							{
								// These two labels belong to the application state. AppState
								// ignores empty values, so an empty entry in the file leaves the
								// old value.
								appState.setValue(data[0], data[1]);
								
							}else{
								setValue(data[0], data[1]);
							}
							
						  }
					  }
					  // The file is deleted only after a full read. If reading fails, the table
					  // stays partly filled and the file is imported again on the next
					  // construction.
					  br.close();
					  // Una vez importado se borra el fichero
					  myFile.delete();
					  
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				parsed = true; 
			}
			return parsed;
	}

}
