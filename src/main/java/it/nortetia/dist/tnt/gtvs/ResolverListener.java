/*
 * A callback that receives an address and the host name found for it.
 */
package it.nortetia.dist.tnt.gtvs;

public interface ResolverListener {
	
	void notifyResolution(String address, String hostName);

}
