/*
 * Static top-up tables filled once at class load. packageNames and packagePrices are parallel
 * arrays of five entries, where the same index gives a package's display name and its displayed
 * price.
 */
package unnamed;

public final class RechargeData {
    public static String[] packageNames;
	
    public static String[] packagePrices;

    static {
        String[] packageCodes = {
        	"nr_nap_25", "nr_nap_150", "nr_nap_350","nr_nap_800",
        	"nr_nap_2500"
        };
        packageNames = new String[] {
            "N\u1ea1p 25 ng\u1ecdc", "N\u1ea1p 150 ng\u1ecdc", "N\u1ea1p 350 ng\u1ecdc",
            "N\u1ea1p 800 ng\u1ecdc", "N\u1ea1p 2500 ng\u1ecdc"
        };
        packagePrices = new String[] {
            "22.000 VND", "109.000 VND", "219.000 VND",
            "449.000 VND", "1.099.000 VND"
        };
    }
}
