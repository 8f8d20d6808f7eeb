/*
 * Empty interface with no members, so it declares no behaviour.
 */
package garterio.royagaran.com.network;

public interface NetworkRequestResult {
}
