// Stand-in for com.fb.xmppchat.helper.CustomSASLDigestMD5Mechanism, an outside Facebook-chat helper
// library that no registry serves: Smack's DIGEST-MD5 mechanism, done by the JDK's
// javax.security.sasl client with no authorization id, as Facebook's chat server took it.
package com.fb.xmppchat.helper;

import java.io.IOException;
import java.util.HashMap;

import javax.security.sasl.Sasl;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;

public class CustomSASLDigestMD5Mechanism extends SASLMechanism {

	public CustomSASLDigestMD5Mechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	@Override
	public void authenticate(String username, String host, String password) throws IOException, XMPPException {
		this.authenticationId = username;
		this.password = password;
		this.hostname = host;
		sc = Sasl.createSaslClient(new String[] { getName() }, null, "xmpp", host,
				new HashMap<String, Object>(), this);
		super.authenticate();
	}

	@Override
	protected String getName() {
		return "DIGEST-MD5";
	}
}
