/*
 * Lists the encryption choices for communications: none, triple DES or AES.
 */
package com.solratra.android.enumeration;

public enum CommunicationEncryptionType {
    NONE,
    TRIPLE_DES,
    AES;
}
