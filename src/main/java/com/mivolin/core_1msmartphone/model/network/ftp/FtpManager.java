/*
 * Declares a class that holds only two log tag constants and has no methods.
 */
package com.mivolin.core_1msmartphone.model.network.ftp;

public class FtpManager {
    
    private final static String    TAG                                     = "1m_cFtpManager";
    private final static String    TAG_LOG                                 = "cFtpManager ";
}
