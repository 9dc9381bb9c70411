/*
 * Reverse-resolves one IPv4 address, given as a 32-bit number in a long, and only logs the name it
 * finds.
 */
package it.nortetia.dist.tnt.gtvs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

public class Resolver implements Runnable {
	
	private long address;
	
	Logger log = Logger.getLogger(Resolver.class.getName());
	
	public Resolver(long address) {
		this.address = address;
	}
	
	/**
	 * Splits the low 32 bits into big-endian bytes; for example 3232235777 (0xC0A80101) gives 192,
	 * 168, 1, 1.
	 */
	private static byte[] intToByte(long l) {
		byte[] ret = new byte[4];
		ret[0] = (byte) (l >> 24);
		ret[1] = (byte) ((l & 0x00FF0000) >> 16);
		ret[2] = (byte) ((l & 0x0000FF00) >> 8);
		ret[3] = (byte) (l & 0x000000FF);
		
		return ret;
	}
	
	@Override
	public void run() {
		byte[] ipAddr = intToByte(address);
		try {
			InetAddress inetAddr = InetAddress.getByAddress(ipAddr);
			log.info("Resolving host name for " + inetAddr.getHostAddress());
			// If the lookup fails, this returns the address text instead of throwing.
			String hostName = inetAddr.getCanonicalHostName();
			log.info(hostName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

}
