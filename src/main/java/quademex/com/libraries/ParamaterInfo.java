/*
 * Holds one named request parameter as a name and a text value, as built by CreateChart for
 * HTTPHelper.post. The Object constructor turns numbers and other values into text with
 * String.valueOf and leaves a null value as null; isEmpty reports true when either part is null or
 * empty.
 */
package quademex.com.libraries;

public class ParamaterInfo {
    private String Name = null;
    private String Value = null;

    public ParamaterInfo() {
        this.Name = null;
        this.Value = null;
    }

    public ParamaterInfo(String Name, Object Value) {
        this.Name = Name;
        if (Value != null)
            this.Value = String.valueOf(Value);
    }

    public ParamaterInfo(String Name, String Value) {
        this.Name = Name;
        this.Value = Value;
    }

    public String get_Name() {
        return Name;
    }

    public String get_Value() {
        return Value;
    }

    public void set_Value(String value) {
        Value = value;
    }

    public void set_Name(String name) {
        Name = name;
    }

    public boolean isEmpty(){
        if(Name == null || Name.isEmpty() || Value == null || Value.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

}
