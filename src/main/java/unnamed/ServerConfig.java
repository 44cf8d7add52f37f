/*
 * Supplies the API version string and the server URL. Because the literal tested in getServerUrl
 * starts with "$", that method returns baseUrl, which is public and can be reassigned.
 */
package unnamed;

public final class ServerConfig {
	public static String baseUrl = "http://api.mobile.maps.yandex.net/mapkit";
	
	public static String getApiVersion() {
		String sApiVersion = "100";
		if ((!"100".startsWith("$")) ) {
			sApiVersion = "100";
		}
		return sApiVersion;
	}
	
	public static String getServerUrl() {
		String sServerUrl = baseUrl;
		if ((!"${startup.server}".startsWith("$"))) {
			sServerUrl = "${startup.server}";
		}
		return sServerUrl;
	}
}
