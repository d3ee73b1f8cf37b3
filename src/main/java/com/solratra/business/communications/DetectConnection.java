/*
 * Probes the private server at the configured eth1 address, port 13003, and reports whether a
 * connection could be made.
 */
package com.solratra.business.communications;

import com.solratra.android.ui.MenuActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class DetectConnection {
	
	public boolean isPrivateNetwork(){
		
		int port = 13003;
		Socket serverSocket = null;
		
		 try {
			 InetAddress[] hostAddress = InetAddress.getAllByName(MenuActivity.myAppConfig.getEth1Ip());
	         SocketAddress sockAddr = new InetSocketAddress(hostAddress[0].getHostAddress(), port);
	         serverSocket = new Socket();
	         // The connect waits at most 4000 ms. Exceptions are swallowed, so the result comes
	         // from isConnected before the probe socket is closed.
	         serverSocket.connect(sockAddr,4000);
		 } catch(Exception e){
		 }
		 
		 boolean returnValue = serverSocket.isConnected();
		 
		try {
			serverSocket.close();
		} catch (Exception e) {
		}
		 
		 return returnValue;
	}

}
