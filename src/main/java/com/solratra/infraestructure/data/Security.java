/*
 * Encrypts and decrypts communication strings with a key and IV fixed at construction, using
 * AES/CBC with PKCS5 padding or Triple DES/CBC with manual zero padding, and Base64 for the text
 * form. Strings map to bytes as ISO-8859-1, one byte per character. Types other than AES and
 * TRIPLE_DES become NONE, which passes data through unchanged. getEncryptionByCode and
 * getEncryptionDescriptor translate between types and the codes "11", "31" and "00".
 */
package com.solratra.infraestructure.data;

import com.solratra.android.enumeration.CommunicationEncryptionType;
import com.solratra.infraestructure.utils.CustomArrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class Security {
	private CommunicationEncryptionType myEncryptionType;
	private byte[] myCypherKey;
	private byte[] myCypherIv;	
	
	/**
	 * For NONE or any other type the key and IV are dropped, so only AES and TRIPLE_DES ever use
	 * them.
	 */
	public Security(CommunicationEncryptionType encrypt , byte[] cypherKey, byte[] cypherInitVector)
	{
		switch (encrypt) {
		case AES:
		case TRIPLE_DES:
			setCommEncryption(encrypt);
			this.myCypherIv = cypherInitVector;
			this.myCypherKey = cypherKey;
			break;
		default:
			myCypherIv=null;
			myCypherKey=null;			
			setCommEncryption(CommunicationEncryptionType.NONE);
			break;
		}
	
	}
	
	public String getEncodedCommData(String rawData)
	{
		String response = rawData;
		switch (this.getCommEncryption()) {
		case TRIPLE_DES:
			byte[] encodedData = encrypt3DES(rawData);
			// Line breaks are stripped so the Base64 text stays on one line; a failed encryption
			// yields an empty array and so an empty string.
			response = Base64.encodeBase64String(encodedData).replace("\n","").replace("\r","");			
			break;
		case AES:
			encodedData = encryptAES(rawData);
			response = Base64.encodeBase64String(encodedData).replace("\n","").replace("\r","");			
			break;

		default:
			break;
		}
		
		return response;
	}
	
	public String getDecodedCommData(String encodedData)
	{
		// With encryption on, a failed decryption returns an empty string rather than the input;
		// with NONE the input comes back unchanged.
		String decodedData = "";
		switch (this.getCommEncryption()) {
		case TRIPLE_DES:
			try {
				decodedData = decrypt3DES(Base64.decodeBase64(encodedData));
			} catch (Exception e) {
				e.printStackTrace();
			}  
			encodedData = decodedData;
			break;
		case AES:
			try {
				decodedData = decryptAES(Base64.decodeBase64(encodedData));
			} catch (Exception e) {
				e.printStackTrace();
			}
			encodedData = decodedData;
			break;

		default:
			break;
		}
		return encodedData;
	}
	
	public CommunicationEncryptionType getCommEncryption() {
		return myEncryptionType;
	}

	public void setCommEncryption(CommunicationEncryptionType encryptionType) {
		// A null argument fails the instanceof test, so null is stored as NONE.
		if(!(encryptionType instanceof CommunicationEncryptionType))
		{
			encryptionType = CommunicationEncryptionType.NONE;
		}
		this.myEncryptionType = encryptionType;
	}
	
	public static CommunicationEncryptionType getEncryptionByCode(String code)
	{
		// Unknown codes map to NONE instead of failing.
		if( code.equals("11") )
		{
			return CommunicationEncryptionType.AES;
		}
		
		if( code.equals("31") )
		{
			return CommunicationEncryptionType.TRIPLE_DES;
		}
		else
		{
			return CommunicationEncryptionType.NONE;
		}
		
	}
	
	public static String getEncryptionDescriptor(CommunicationEncryptionType encryption )
	{
		String encryptionCode="";
		switch (encryption) {
		case TRIPLE_DES:
			encryptionCode="31";
			break;
		case AES:
			encryptionCode="11";
			break;
		default:
			encryptionCode="00";
			break;
		}
		
		return encryptionCode;
	}
	
	private byte[] encryptAES( String message )
	{
		byte[] cipherText;
		try {
			byte[] keyBytes = CustomArrays.copyOf(this.myCypherKey);
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(this.myCypherIv);
			// A key or IV of a length AES rejects makes init throw, and the method then returns an
			// empty array.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] plainTextBytes = message.getBytes("ISO-8859-1");
			cipherText = cipher.doFinal(plainTextBytes);
		} catch (Exception e)
		{
			e.printStackTrace();
			cipherText = new byte[0];
		}
		
		return cipherText;
	}
	
	private String decryptAES(byte[] message)
	{	
		String plainText="";
		byte[] plainTextBytes;
		try {
			byte[] keyBytes = CustomArrays.copyOf(this.myCypherKey);
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(this.myCypherIv);
			Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decipher.init(Cipher.DECRYPT_MODE, key, iv);
			plainTextBytes = decipher.doFinal(message);
			plainText = new String(plainTextBytes, "ISO-8859-1");
				
		} catch (Exception e)
		{
			// A bad key, IV or padding leaves plainText empty.
			e.printStackTrace();
		}
		
		return plainText;
		 
	}
	
	private byte[] encrypt3DES(String message) {
		byte[] cipherText;
		try {
			byte[] keyBytes = CustomArrays.copyOf(this.myCypherKey);
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			IvParameterSpec iv = new IvParameterSpec(this.myCypherIv);
			// NoPadding needs whole 8-byte blocks, hence the zero padding below.
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] plainTextBytes = message.getBytes("ISO-8859-1");
			
			//Add padding (to get a multiple of 8)
			int paddedLength = plainTextBytes.length;
			// Rounds the length up to a multiple of 8; e.g. 13 bytes become 16 with three zero
			// bytes appended, while 16 stays 16.
			while(paddedLength % 8 != 0)
			{
				paddedLength++;
			}
			byte[] paddedBuffer = new byte[paddedLength];
			int index=0;
			while (index < plainTextBytes.length)
			{
				paddedBuffer[index] = plainTextBytes[index++];
			}
			while (index < paddedBuffer.length)
			{
				paddedBuffer[index++] = (byte) 0x00;
			}
			
			cipherText = cipher.doFinal(paddedBuffer);
		} catch (Exception e) {
			e.printStackTrace();
			cipherText = new byte[0];			
		}
		return cipherText;
	}
	
	private String decrypt3DES(byte[] message) throws Exception {
		String plainText = "";
		byte[] plainTextBytes;
		byte[] copyBuffer;
		try {
			byte[] keyBytes = CustomArrays.copyOf(this.myCypherKey);
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			IvParameterSpec iv = new IvParameterSpec(this.myCypherIv);
			Cipher decipher = Cipher.getInstance("DESede/CBC/NoPadding");
			decipher.init(Cipher.DECRYPT_MODE, key, iv);
			plainTextBytes = decipher.doFinal(message);
			// Strip the trailing zero padding
			int usefulDataLength = plainTextBytes.length;
			// Walks back over trailing zero bytes; e.g. 16 decrypted bytes ending in three zeros
			// leave 13. Index 0 is never examined, so at least one byte is kept.
			for(int i = usefulDataLength-1; i>0 && plainTextBytes[i] == 0; i--)
			{
				usefulDataLength--;
			}
			copyBuffer = new byte[usefulDataLength];
			int index=0;
			while (index < usefulDataLength)
			{
				copyBuffer[index] = plainTextBytes[index++];
			}
			
			plainText = new String(copyBuffer, "ISO-8859-1");			
		} catch (Exception e) {
			e.printStackTrace();
			plainText = "";	
		}
		
		return plainText;
	}
}
