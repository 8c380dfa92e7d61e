/*
 * Region id and name, public and settable.
 */
package quademex.com.entities;

public class RegionInfo extends BaseInfo {
	public int region_Id;
	public String region_name;

	public void setRegion_Id(int region_Id) {
		this.region_Id = region_Id;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
