/*
 * One class serves both as a single parameter entry (name, value, filter and order flags, code)
 * and as the container whose parms list holds such entries. setParm updates an existing entry or
 * adds a new one: filter entries are matched by name and code, all others by name alone. The list
 * is then written out in several forms: every entry as urlParms XML, non-filter entries as a query
 * string or a keysSet XML block, and the filters and orders for one code inside an fo element.
 */
package it.alo.mrmobile.dataclasses;

import it.alo.mrmobile.mrmclasses.MRM_Utility;

import java.util.ArrayList;
import java.util.List;

public class ExtraUrlParms {

	// Proprieta'
	private String name = "";
	private String value = "";
	private boolean isAFilter = false;
	private boolean isAOrder = false;
	private String code = "";
	
	/**
	 * This is a raw List whose elements every method casts to ExtraUrlParms, so an element of any
	 * other type fails with ClassCastException when it is read.
	 */
	List parms = new ArrayList();
	
	// Getter & Setter
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean isAFilter() {
		return isAFilter;
	}

	public void setAFilter(boolean pIsAFilter) {
		this.isAFilter = pIsAFilter;
	}
	
	public boolean isAOrder() {
		return isAOrder;
	}

	public void setAOrder(boolean pIsAOrder) {
		this.isAOrder = pIsAOrder;
	}
	
	
	public String getCode() {
		return code;
	}

	public void setCode(String pCode) {
		this.code = pCode;
	}
	
	public List getParms() {
		return parms;
	}

	public void setParms(List pParms) {
		this.parms = pParms;
	}
	
	/**
	 * Writes every entry, filters included, as urlParm elements. Name and code are escaped, the
	 * value goes in a CDATA section as it is.
	 */
	public String getXml(){
		String result = "";
		result += "<" + "urlParms" + ">";
		
		if (this.parms.size() > 0) {
    		for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
    			result += "<urlParm name=\"" + MRM_Utility.xml(element.getName()) + "\"";
    			result += " isAFilter=\"" + (element.isAFilter() ? "true" : "false") + "\""; 
    			result += " isAOrder=\"" + (element.isAOrder() ? "true" : "false") + "\"";
    			result += " code=\"" + MRM_Utility.xml(element.getCode()) + "\"";
    			result += "><![CDATA[" + element.getValue() + "]]></urlParm>";
    		}
		}
		result += "</urlParms>";
		return result;
	}

	/**
	 * The list is emptied in place, so any reference previously obtained from getParms also sees
	 * it empty.
	 */
	public void clear() {
		this.parms.removeAll(this.parms);	
	}
	
	/**
	 * Each pass of the outer loop scans for the first filter entry, or the first other entry whose
	 * code matches pCode, and removes it. The loop repeats until a pass finds nothing, and an
	 * empty list ends it at once.
	 */
	public void clearFilters(String pCode) {
		boolean iRefreshList = true;
		while (iRefreshList) {
			// When nothing matches, this new placeholder is passed to remove; it is not in the
			// list, so the list stays unchanged.
			ExtraUrlParms iElement = new ExtraUrlParms();
			if (this.parms.size() > 0) {
				iRefreshList = false;
				for (int i = 0; i < this.parms.size(); i++) {
					// Lettura dell'elemento
					ExtraUrlParms tipElement = (ExtraUrlParms) this.parms.get(i);
					if (tipElement.isAFilter()) {
						// Ciclo per ogni filtro
						i = this.parms.size();
						iElement = tipElement;
						iRefreshList = true;
					}
					else {
						// Ciclo per ogni altro parametro
						if (pCode == tipElement.code) {
							i = this.parms.size();
							iElement = tipElement;
							iRefreshList = true;
						}
					}
				}
			}
			else {
				iRefreshList = false;
			}
			if (iElement != null) {
				this.parms.remove(iElement);
			}
		}
	}

	/**
	 * Adds a plain parameter with both flags false and an empty code.
	 */
	public void setParm(String pName, String pValue) {
		setParm(pName, pValue, false, false, "");
	}
	
	/**
	 * Only the value of an entry that is found changes; its flags and code stay as they were. For
	 * example, setParm("f","1",true,false,"A") followed by setParm("f","2",true,false,"B") leaves
	 * two entries. A later setParm("f","3") then overwrites the first entry named f, the filter
	 * with code A, because the non-filter branch compares names only.
	 */
	public void setParm(String pName, String pValue, boolean pIsAFilter, boolean pIsAOrder, String pCode) {
		boolean iFound = false;
		if (this.parms.size() > 0) {
			for (int i = 0; i < this.parms.size(); i++) {
				// Lettura dell'elemento
				ExtraUrlParms tipElement = (ExtraUrlParms) this.parms.get(i);
				if (pIsAFilter) {
					// Parametri salvati come filtri
					if (tipElement.getName().equals(pName) && (tipElement.getCode().equals(pCode))) {
						((ExtraUrlParms) this.parms.get(i)).setValue(pValue);
						i = this.parms.size();
						iFound = true;
					}
				}
				else {
					// Parametri normali
					if (tipElement.getName().equals(pName)) {
						((ExtraUrlParms) this.parms.get(i)).setValue(pValue);
						i = this.parms.size();
						iFound = true;
					}
				}	
			}
		}
		if (!iFound) {
			ExtraUrlParms element = new ExtraUrlParms();
			element.setName(pName);
			element.setValue(pValue);
			element.setAFilter(pIsAFilter);
			element.setAOrder(pIsAOrder);
			element.setCode(pCode);
			this.parms.add(element);
		}
	}
	
	/**
	 * Non-filter entries are joined with & in list order, and names and values are written without
	 * URL encoding. For example, a=1, then a filter, then b=2 gives "a=1&b=2"; an empty list gives
	 * "".
	 */
	public String getUrlParameters(){
		String result = "";
		if (this.parms.size() > 0) {
    		for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
    			if (!element.isAFilter()) {
    				if (!result.isEmpty()) {
    					result += "&";
    				}
    				result += element.getName() + "=" + element.getValue();
    			}
    		}
		}
		return result;
	}

	/**
	 * The keysSet XML is built twice, once for the test and once for the returned CDATA section.
	 */
	public String getUrlParametersKeysCDATA() {
		if (getUrlParametersKeys().equals("")) {
			return "";
		}
		else {
			return "<![CDATA[" + getUrlParametersKeys() + "]]>";
		}
		
	}
	
	/**
	 * Each non-filter entry becomes an element named after its own name, with its value written
	 * unescaped, so name id with value 5 yields <keysSet><id>5</id></keysSet>.
	 */
	public String getUrlParametersKeys(){
		String result = "";
		result += "<keysSet>";
		if (this.parms.size() > 0) {
			for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
				if (!element.isAFilter()) {
					result += "<" + element.getName() + ">" + element.getValue() + "</" + element.getName() + ">";
				}
			}
		}
		result += "</keysSet>";
		return result;
	}

	/**
	 * Both branches return the text of getXMLParameters(pCode), which is computed twice.
	 */
	public String getXMLParametersCDATA(String pCode) {
		if (getXMLParameters(pCode).equals("")) {
			return "";
		}
		else {
			return getXMLParameters(pCode);
		}
		
	}
	
	/**
	 * Filters are entries with isAFilter set, isAOrder clear, a non-empty value and a code equal
	 * to pCode; orders are the same except isAOrder is set. Each group is counted first and
	 * written only if the count is above zero, with the values concatenated raw as XML inside
	 * filtersApplied or orderApplied. The whole result goes inside fo only when something was
	 * written, so no matches gives "".
	 */
	public String getXMLParameters(String pCode){
		String result = "";
		if (this.parms.size() > 0) {
			// Codice univoco della maschera chiamante: filtri.
			// Ciclo per i filtri
			int numberOfFiltersApplied = 0;
			for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
				ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
				if (element.isAFilter() && !element.isAOrder() && !element.getValue().isEmpty()) {
   					if (element.getCode().equals(pCode)) {
   						numberOfFiltersApplied++;
   					}
				}
      		}
			if (numberOfFiltersApplied > 0) {
				String iFilters = "";
				iFilters += "<filtersApplied>";
				// Ciclo per i filtri
	    		for (int i = 0; i < this.parms.size(); i++) {
	    			// Lettura dell'elemento
	    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
	    			if (element.isAFilter() && !element.isAOrder() && !element.getValue().isEmpty()) {
	        			if (element.getCode().equals(pCode)) {
	        				iFilters += element.getValue();
	        			}
	    			}
	    		}
				iFilters += "</filtersApplied>";
				result += iFilters;
			}
			// Codice univoco della maschera chiamante: ordine.
			// Ciclo per gli ordini
			int numberOfOrdersApplied = 0;
			for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
    			if (element.isAFilter() && element.isAOrder() && !element.getValue().isEmpty()) {
        			if (element.getCode().equals(pCode)) {
        				numberOfOrdersApplied++;
        			}
    			}
    		}
			if (numberOfOrdersApplied > 0) {
				String iOrders = "";
				iOrders += "<orderApplied>";
				// Ciclo per gli ordini
	    		for (int i = 0; i < this.parms.size(); i++) {
	    			// Lettura dell'elemento
	    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
	    			if (element.isAFilter() && element.isAOrder() && !element.getValue().isEmpty()) {
	        			if (element.getCode().equals(pCode)) {
	        				iOrders += element.getValue();
	        			}
	    			}
	    		}
				iOrders += "</orderApplied>";
				result += iOrders;
			}
			if (!result.isEmpty()) {
				result = "<fo>" + result + "</fo>";
			}
		}
		return result;
	}
	
	/**
	 * Filter entries must match both name and code, while other entries match by name alone. The
	 * first match wins, and "" is returned when none matches, which looks the same as an empty
	 * value.
	 */
	public String getParameterValue(String pFieldName, String pCode){
		String result = "";
		if (this.parms.size() > 0) {
			for (int i = 0; i < this.parms.size(); i++) {
    			// Lettura dell'elemento
    			ExtraUrlParms element = (ExtraUrlParms) this.parms.get(i);
    			if (element.isAFilter()) {
    				if ((element.getName().equals(pFieldName)) && (element.getCode().equals(pCode))) {
    					result = element.getValue();
    					i = this.parms.size();
    				}
    			}
    			else {
    				if (element.getName().equals(pFieldName)) {
    					result = element.getValue();
    					i = this.parms.size();
    				}
    			}
    		}
		}
		return result;
	}

	
	/**
	 * Replaces the last entry with the given object; the list must not be empty, because
	 * remove(-1) throws IndexOutOfBoundsException.
	 */
	public void setLastParm(ExtraUrlParms pParameterObject){
		this.parms.remove(this.parms.size() - 1);
		this.parms.add(pParameterObject);
	}
	
	
    /**
     * This is a non-static inner class with public fields that mirror the entry properties, so
     * creating one needs an enclosing ExtraUrlParms instance.
     */
    public class ExtraUrlParm {
        public String name = "";
        public String value = "";
        public boolean isAFilter = false;
        public boolean isAOrder = false;
        public String code = "";
    }   
	
}
