/*
 * Empty abstract base that NewPostResult and OffersResult extend.
 */
package garterio.royagaran.com.network;

public abstract class NetworkResultObject {
}
