package com.solratra.business.config;

import android.content.Context;

import com.solratra.android.database.AppStateDBHelper;
import com.solratra.android.enumeration.Language;
import com.solratra.android.utils.Constants;

/**
 * Almacena información de la aplicación que no representa una cofiguración,
 * simplemente una propiedad de la app que depende del estado de
 * la ejecución: versión, etc.
 */
public class  AppState {

    /**
     * Every value except these fields is kept as a string in the AppStateDBHelper table, and each
     * access opens a new helper.
     */
    private boolean myRebootRequired;
    private String myAppVersion;
    private Context context;
    private Language myUserLanguage;
    
    public AppState(Context context){
        this.context = context;
        myRebootRequired = false;
        myAppVersion = "APPvError";
        myUserLanguage = Language.UNDEFINED;
    }
    
    public AppState(Context context, String appVersion){
        this(context);	//ejecuto el constructor por defecto
        setApplicationVersion(appVersion);
    }

    /**
     * 
     * @return Una cadena con las versiones de la app, configuración y menú separados por el separador de versiones
     */
    public String getVersionsString(){
        // With app version "3", no config and no menu stored, this gives "3", separator, "0",
        // separator, "0".
        String result = getApplicationVersion() + Constants.VERSION_STRING_SEPARATOR +
                        getConfigVersion() + Constants.VERSION_STRING_SEPARATOR +
                        getMenuVersion();
        return result;
    }
    
    public void setAvailableCredit(String credit){
    	setValue("available_credit", credit);
    }
    
    public String getAvailableCredit(){
    	String result = getValue("available_credit");
    	// An empty string means the label is not stored; the screen then shows "-".
    	if(result.length()==0){
    		result = "-";
    	}
    	return result;
    	
    }
    
  
    /**
     * 
     * @return La versión actual del fichero de configuración, 0 si no existe
     */
    public int getConfigVersion(){
        int result = getIntValue("appcfg_version");
        // -1 covers both a missing label and a non-integer value.
        if(result == -1){
            result = 0;
        }
        return result;
    }
    
    /**
     * @param version La versión actual del fichero de configuración
     */    
    public void setConfigVersion(int version){
    	setValue("appcfg_version", version);
    }    
    
    
    /**
     * 
     * @return El numero de operacion de la operacion actual
     */
    public int getOperationNumber(){
        // When nothing is stored, numbering starts at 1.
        int result = getIntValue("operation_number");
        if(result == -1){
            result = 1;
        }
        return result;
    }
    /**
     * @param value El numero de operacion actual
     */    
    public void setOperationNumber(int value){
    	setValue("operation_number", value);
    }  
    
    
    
    /**
     * 
     * @return La versión actual del menu 0 si no esta almacenado
     */
    public int getMenuVersion(){
        int result = getIntValue("menu_version");
        if(result == -1){
            result = 0;
        }
        return result;
    }
    
    /**
     * @param value la nueva versión del menu, si no es válida (valor <= 0) no hace nada
     */    
    public void setMenuVersion(int value){
    		// Zero and negative versions are ignored, so a stored menu version can never go back
    		// to 0.
    		if(value > 0){
    			setValue("menu_version", value);
    		}
    }  
    
    
    /**
     * 
     * @return cierto si la configuración o el menú son sus versiones por defecto
     */
    public boolean hasDefaultConfig() {
		// True when either version reads as 0, whether it is missing or stored as 0.
		return ((getMenuVersion() == 0) || (getConfigVersion() == 0));
	}
    
    /**
     * @param version La version de la aplicación
     * 
     */
    public void setApplicationVersion(String version){
        String[] versionDiv = version.split("\\.");
        if(versionDiv.length == 0){
            myAppVersion = version;
        }else{
            myAppVersion = versionDiv[0].replace(".", "").replace(",", "");
        }
    }
    
    /**
     * 
     * @return La versión de la aplicación
     */
    public String getApplicationVersion(){
        return myAppVersion;
    }
    
    /**
     * @param value El turno del trabajador actual
     */
    public void setWorkerTurn(String value){
    	setValue("worker_turn_number", value);
    						 
    }
    
    /**
     * 
     * @return El turno del trabajador actual, "-" si hubo un error
     */    
    public String getWorkerTurn(){
        // The value is read as an integer, so a stored non-numeric turn reads back as "-".
        int result = getIntValue("worker_turn_number");
        return (result == -1) ? "-" : String.valueOf(result);
    }
    
    /**
     * 
     * @return El estado del turno, cierto si ls turno del trabajador esta abierto, falso en caso contrario
     */
    public boolean getWorkerTurnIsOpen(){
        String currentWorkerTurn = getWorkerTurn();
        // This is a reference comparison. It holds only because getWorkerTurn returns the same "-"
        // literal, so that sentinel must stay a literal.
        return (currentWorkerTurn != "-");
    }
    
    /**
     * @param value El nuevo valor del indicador de reinicio
     */
    public void setRebootRequired(boolean value){
        myRebootRequired = value;
    }
    
    /**
     * 
     * @return El estado del indicador de reinicio
     */
    public boolean getRebootRequired(){
        return myRebootRequired;
    }
    
    /**
     * @param language El lenguaje actual del usuario
     * setValue guarda sólo val string por lo tanto esentiro no lo guardamos directamente si no un string con el valor
     */    
    public void setUserLanguage(Language language){
    	
    	
    	
    	// The code is always stored, even when it is not a set language, through the int overload,
    	// which drops negative codes.
    	if(Language.isSet(language.getCode())){
    		myUserLanguage = language;
    	}else{
    		myUserLanguage = Language.UNDEFINED;
    	}
    	setValue("user_language", language.getCode());
    }
        
    /**
     * 
     * @return El lenguaje seleccionado por el usuario
     * La primera vez que se accede se lee de la base de datos, 
     * se guarda en la variable myUserLanguage y siempre accede ahí
     */
    public Language getUserLanguage(){
    	
    	// Only UNDEFINED triggers a database read. Once a language is cached, later changes in the
    	// table are not seen.
    	if(myUserLanguage == Language.UNDEFINED){
	        int result = getIntValue("user_language");
	        if(result == -1){
	        	myUserLanguage = Constants.DEFAULT_LANGUAGE;
	        }else{
	        	myUserLanguage = Language.get(result);
	        }
    	}
        
        return myUserLanguage;
    }
    
    
    /**
     * Lee de la tabla un valor entero; los datos se guardan como String
     * para no tener que montar 2 implementaciones de la misma lógica.
     *
     * @param dataLabel Etiqueta del dato
     * @return valor de la etiqueta, -1 si no existe o no es un entero
     */
    public int getIntValue(String dataLabel) {
    	// A stored "-1" cannot be told apart from a missing or unparsable value.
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
    	
    	AppStateDBHelper db = new AppStateDBHelper(context);
    	// Missing labels read as "", never null.
    	return 	(!isSet(dataLabel)) ? "" : db.getDBValue(dataLabel);
    }
    
    /**
     * Añade una etiqueta y un valor a la base de datos, si no existe
     * @param dataLabel Etiqueta a añadir
     * @param value Valor que se guarda
     * @return Verdadero si lo añadió correctamente
     */
    public boolean addValue(String dataLabel, String value) {
    	AppStateDBHelper db = new AppStateDBHelper(context);
    	return db.addDBValue(dataLabel, value);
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
    	
    	// Null or empty values are not written and the old value stays, so clearing a label needs
    	// deleteValue.
    	if ((dataLabel != null) && (dataLabel.length() != 0) && (value != null) && (value.length() != 0)) {
    		
    		if(isSet(dataLabel)){
    			
    			AppStateDBHelper db = new AppStateDBHelper(context);
    			result = db.updateDBValue(dataLabel, value);
    			
    		}else{
    			
    			result = addValue(dataLabel, value);
    		}
    	}
    	return result;
    }

    /**
     * Guarda un dato si el valor no es negativo, lo crea si hace falta y lo actualiza si ya está definido 
     * @param dataLabel Etiqueta
     * @param value Valor entero
     */
    
    public boolean setValue(String dataLabel, int value) {
    	
    	// Negative values are rejected, so the -1 "missing" sentinel is never written through this
    	// overload.
    	return ((dataLabel != null) && (dataLabel.length() != 0) && (value >= 0)) 
    			? setValue(dataLabel, String.valueOf(value)) 
    			: false;
    }
    
    /**
     * 
     * @param dataLabel
     * @return True si la etiqueta ya se ha configurado anteriormente
     */
    public boolean isSet(String dataLabel) {
    	AppStateDBHelper db = new AppStateDBHelper(context);
    	return db.isDBSet(dataLabel);
    }
    
    /**
     * Borra una entrada de la base de datos
     * @param dataLabel Etiqueta
     * @return True y lo borró
     */
    public boolean deleteValue(String dataLabel) {
    	AppStateDBHelper db = new AppStateDBHelper(context);
    	return db.deleteDBValue(dataLabel);
    }
    
    
    /**
     * 
     * @return cierto si todo OK
     */
    public boolean setDefaultValues(){
    	
    	// The worker turn is written only if the operation number was written first.
    	boolean result = (setValue("operation_number", 3));
    	
    	return (result && (setValue("worker_turn_number", 6)));
    }
}
