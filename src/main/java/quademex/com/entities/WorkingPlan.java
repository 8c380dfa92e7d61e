/*
 * Serializable plan entry with capitalized field names, so JSON keys must read CateID, ShopCode,
 * UserName and Date.
 */
package quademex.com.entities;

import java.io.Serializable;

public class WorkingPlan extends BaseInfo implements Serializable {

    private static final long serialVersionUID = -7242576232674276218L;
    public int CateID;
    public String ShopCode;
    public String UserName;
    /**
     * A String, so bindFrom copies the text and does not parse a date.
     */
    public String Date;
    
}
