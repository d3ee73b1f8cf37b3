/*
 * Opens a TCP connection to port 13003 and exchanges text frames over it. openSocket asks
 * DetectConnection whether the private server answers, then connects there or to the updates
 * address. tryConnection stores the socket and its two streams in shared fields.
 * sendAndReceiveData uses those fields and returns an empty string until a socket has been opened.
 * closeSocket releases the socket and clears the field.
 */
package com.solratra.business.communications;

import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/** Comunica con el servidor remoto. Usa la red privada si está disponible,
 * y si no, se conecta a través de la dirección pública
 */

public class Comms {
	
	private Configuration myAppConfig;
	private AppState myAppState;
    private int myCurCommChannel;
    private boolean myIsConnected = false;
    private String myGprsPinNumber;
    
    
    private final static int SERVER_TEST_PORT = 13999; 
    private final static int CONNECTION_CHECK_INTERVAL_MIN = 45; 
    private final static int RECONNECTION_CHECK_INTERVAL_SEC = 13; 
    
    InputStream socketInputStream;
    OutputStream socketOutputStream;
    
    Socket serverSocket;
    
    public Comms(Configuration appConfig, AppState appState) {

        
        myAppConfig = appConfig;
        myAppState = appState;

        // Runs after both collaborators are stored; it only resets the channel index.
        loadConfiguration();
    }
    
    /**
     * 
     * @return true si se ha detectado una conexión a un servidor, false en caso contrario
     */
    public boolean isConnected() {
        return myIsConnected;
    }

    /**
     * Writes the frame as ISO-8859-1 after it loads its operation number. It then reads into a
     * fixed buffer until the end mark appears, the stream ends, or an exception such as the read
     * timeout from tryConnection occurs; any exception returns "".
     */
    public String sendAndReceiveData(CommandFrame cmdFrame, String frameEndMark) {
    	
    	String result;
    	
    	// Without an opened socket nothing is written and the caller gets "".
    	if(serverSocket == null || !serverSocket.isConnected()){
    		result="";
    	}else{
    		
    		try {
    			
				cmdFrame.loadOperationNum();
				byte[] bytesToSend = cmdFrame.toISO88591();
	            socketOutputStream.write(bytesToSend);
	            socketOutputStream.flush();
				
	            byte [] content = new byte [8192];
				int totalBytesRead = 0;
				byte[] delimiter = frameEndMark.getBytes("ISO-8859-1");
				boolean frameEndFound = false;
				int i = 0;
				int j = 0;
				while(frameEndFound == false){
				
					
					// Each read appends at totalBytesRead. When the 8192-byte buffer is full, the
					// requested length is 0, read returns 0 and the loop ends.
					int bytesRead = socketInputStream.read(content, totalBytesRead, content.length - totalBytesRead);
					if(bytesRead <= 0)
						break;
					else if(bytesRead > 0)
						totalBytesRead += bytesRead;
					
					// Busca la marca de fin de trama en lo recibido hasta ahora
					frameEndFound = false;
					// The scan restarts at the buffer start after every read, so a mark split
					// across reads is still found. For example, with a 2-byte mark, 5 bytes ending
					// in its first byte and then 3 more bytes match on the second pass.
					for(i = 0; (i < totalBytesRead) && !frameEndFound; i++){
						for(j = 0; j < delimiter.length && delimiter[j] == content[i + j]; j++){
							if(j == delimiter.length - 1)
								frameEndFound = true;
						}
					}
				}
				// The returned text keeps the mark and any bytes received after it.
				result = new String(content, 0, totalBytesRead, "ISO-8859-1");
			} 
    		catch (Exception e) {
				e.printStackTrace();
    			result ="";
			}
    	}
    	return result;
    }
    
    

    public boolean openSocket(){
    	
    	
    	String hostNameEthernet = myAppConfig.getFtpUpdatesIp();
    	String hostNamePrivateNetwork = myAppConfig.getEth1Ip();
    	
    	// The probe opens and closes its own connection before the real one is made.
    	boolean privateNetwork = new DetectConnection().isPrivateNetwork();
    	
    	if(privateNetwork)
    		return tryConnection(hostNamePrivateNetwork);
    	else
    		return tryConnection(hostNameEthernet);

    }
    
    /**
     * Cierra la conexión actual, si no se hubiese abierto una el método
     * no cierra nada, método asegurado, nunca tira excepción
     */
    public void closeSocket() {
    	
        // The socket is nulled only when it was connected. Close errors are printed and not
        // rethrown; a failed shutdown still closes the socket.
        if (serverSocket != null && serverSocket.isConnected()) {            
            try {
            	serverSocket.shutdownInput();
            	serverSocket.shutdownOutput();
                serverSocket.close();
            } catch (Exception e) {
            	e.printStackTrace();
            	try {
            		serverSocket.close();
            	} catch (IOException e1) {
            	}
            }
            // Clearing the field makes later sends return "" and repeated closes do nothing.
            serverSocket = null;
        }
        
       return;
    }

    
    private void loadConfiguration() {
        myCurCommChannel = 0;
        return;
    }
    
    /**
     * Connects to the first resolved address with no connect timeout. On any failure it closes the
     * socket, nulls it and returns false.
     */
    private boolean tryConnection(String hostName){
    	
    	boolean connected = false;
    	
	    int port = 13003;
	    try {
            InetAddress[] hostAddress = InetAddress.getAllByName(hostName);
            SocketAddress sockAddr = new InetSocketAddress(hostAddress[0].getHostAddress(), port);
            serverSocket = new Socket();
            int transactionTimeout = myAppConfig.getTransactionTimeoutSec();
            serverSocket.connect(sockAddr);
            // The configured seconds become milliseconds, so 30 gives 30000; this bounds each read
            // in sendAndReceiveData.
            serverSocket.setSoTimeout(transactionTimeout * 1000);
            socketOutputStream = serverSocket.getOutputStream();
            socketInputStream = serverSocket.getInputStream();
	    } catch (Exception e) {
	    	try {
	    		serverSocket.close();
	    	} catch (IOException e1) {
	    	} catch (Throwable e1) {
	    	}finally{
	        	serverSocket = null;
	        }
	        return connected;
	    }
	
	    if (!serverSocket.isConnected()) {
	        try {
				serverSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
				return connected;
			}finally{
		        serverSocket = null;
		    }
	    }
	    return true;
    }

}
