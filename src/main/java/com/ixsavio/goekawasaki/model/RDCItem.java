package com.ixsavio.goekawasaki.model;

/**
 * Remote deposit sign-in settings. securityOption "1" signs in with a password, "2" with a PIN.
 */
public class RDCItem {
	public String securityOption;
}
