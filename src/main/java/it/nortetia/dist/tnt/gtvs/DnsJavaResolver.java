/*
 * Looks up the PTR records for one IPv4 address with the dnsjava library and passes the name found
 * to a ResolverListener. Each instance handles one address and is run as a task on a thread. A
 * lookup that does not succeed reports nothing.
 */
package it.nortetia.dist.tnt.gtvs;

import java.net.UnknownHostException;
import java.util.logging.Logger;

import org.xbill.DNS.Address;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Type;

public class DnsJavaResolver implements Runnable {
	
	private String address;
	private ResolverListener listener;
	
	Logger log = Logger.getLogger(DnsJavaResolver.class.getName());
	
	public DnsJavaResolver(String address, ResolverListener listener) {
		this.address = address;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		try {
			
			// Resolve the IP
			Lookup lookup = new Lookup(ReverseMap.fromAddress(address, Address.IPv4), Type.PTR);
			lookup.run();
			
			if (lookup.getResult() == Lookup.SUCCESSFUL) {
				Record[] records = lookup.getAnswers();
				if (records.length == 1) {
					String recText = records[0].rdataToString();
					// PTR data ends with the root dot, which is cut off; for example "a.b.c."
					// becomes "a.b.c".
					String hostName = recText.substring(0, recText.length() - 1);
					log.info("Address resolved: " + address + ": " + hostName);
					listener.notifyResolution(address, hostName);
				} else {
					// Several answers are joined with single spaces, so the listener gets one
					// string such as "a.b c.d".
					StringBuffer hosts = new StringBuffer();
					for (int i = 0; i < records.length; ++i) {
						String recText = records[i].rdataToString();
						String hostName = recText.substring(0, recText.length() - 1);
						log.info("Multiple answers: " + address + ": " + hostName);
						if (i > 0)
							hosts.append(' ');
						hosts.append(hostName);
					}
					listener.notifyResolution(address, hosts.toString());
				}
			}
			
		} catch (UnknownHostException e) {
			// ReverseMap throws this when the text is not a valid IPv4 address; the listener is
			// then not called.
			e.printStackTrace();
		}
	}

}
