/*
 * Serializable record of one image tied to an overview by overview_id, with its path, date, time
 * and upload flag.
 */
package quademex.com.entities;

import java.io.Serializable;

public class OverviewImageInfo extends BaseInfo implements Serializable {
    private static final long serialVersionUID = -8088314474917669016L;
    public long overview_id;
    public String image_path;
    public int image_date;
    public long image_time;
    public boolean uploaded;
    public int user_id;
}
