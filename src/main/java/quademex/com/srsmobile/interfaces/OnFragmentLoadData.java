/*
 * Contract that loads a named tab's rows as lists of string maps.
 */
package quademex.com.srsmobile.interfaces;

import java.util.ArrayList;
import java.util.Map;

public interface OnFragmentLoadData
{
	ArrayList<Map<String,String>>  Load(String TabName);
}
