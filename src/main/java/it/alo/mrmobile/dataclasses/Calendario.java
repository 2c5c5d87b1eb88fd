/*
 * Builds the JavaScript that creates a jQuery fullCalendar widget with Italian labels. Callers set
 * the view options through the setters and pass event records to setEvent, which turns them into
 * an events array stored in calEvents. getJavascriptInit then reads every field and appends that
 * array as the last option, so setEvent has to run first for any events to appear. The header
 * layout and the button labels depend on MRM_Globals.deviceType, shared global state set when the
 * application starts.
 */
package it.alo.mrmobile.dataclasses;

import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.util.List;

public class Calendario {

	// Parametri per la creazione del calendario
	private String startOn = "";
	private String viewType = "month";					// "basicWeek", "basicDay", "agendaWeek", "agendaDay"
	private String minDate = "";
	private String maxDate = "";
	private String divName = "calendar";
	/**
	 * This is the total height; the widget itself gets four fifths of it (see getJavascriptInit).
	 */
	private Double calHeight = 600.0;
	private String calEvents = "";						// Struttura javascript delle liste di eventi da inserire nel calendario.
	/**
	 * setEvent places this value in the middle of every event action it builds.
	 */
	private String actionPK = "";
	
	// Getters and Setters
	//
	// Inizio
	public String getStartOn() {
		return startOn;
	}
	public void setStartOn(String startOn) {
		this.startOn = startOn;
	}
	// Tipo di visualizzazione
	public String getViewType() {
		return viewType;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	// Data minima
	public String getMinDate() {
		return minDate;
	}
	public void setMinDate(String minDate) {
		this.minDate = minDate;
	}
	// Data massima
	public String getMaxDate() {
		return maxDate;
	}
	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}
	// Nome della div dove agganciare il calendario.
	public String getDivName() {
		return divName;
	}
	public void setDivName(String divName) {
		this.divName = divName;
	}
	// Altezza della div calendario.
	public Double getCalHeight() {
		return calHeight;
	}
	public void setCalHeight(Double calHeight) {
		this.calHeight = calHeight;
	}
	// Elenco di eventi.
	public String getCalEvents() {
		return calEvents;
	}
	public void setCalEvents(String calEvents) {
		this.calEvents = calEvents;
	}
	// Pk dell'azione
	public String getActionPK() {
		return actionPK;
	}
	public void setActionPK(String actionPK) {
		this.actionPK = actionPK;
	}

	// Script di inizializzazione del fullCalendar
	public String getJavascriptInit(){
		
		// Options are appended in sequence, and every option after the first starts with its own
		// comma, so any new option has to keep that leading comma.
		String result = "";		
		
		result += "$('#" + divName + "').fullCalendar({";
		result += "   theme: true";
		result += "   ,lang: 'it'";
		// The height is four fifths of calHeight, written with Java's Double formatting, so the
		// default 600.0 becomes 480.0.
		result += "   ,height: " + (calHeight * 4 / 5);
		// Data di visualizzazione
		if (!startOn.isEmpty()) {
			result += " ,defaultDate: '" + startOn + "'";
		}
		result += "   ,defaultView: '" + viewType + "'";
		result += "   ,editable: false";
		result += "   ,eventDurationEditable: false";
		result += "   ,eventLimit: true";
		result += "   ,eventLimitClick: 'day'";
		// Header
		if (MRM_Globals.deviceType.equals("IPHONE")) {
			result += "   ,header: {";
			result += "      left: 'title',";
			result += "      center: 'prev,next today month,agendaWeek,agendaDay',";
			result += "      right: ''";
			result += "   }";
		}
		else {
			result += "   ,header: {";
			result += "      left: 'prev,next today',";
			result += "      center: 'title',";
			result += "      right: 'month,agendaWeek,agendaDay'";
			result += "   }";
		}
		// Text
		result += "   ,buttonText: {";
		result += "      today: 'Oggi',";
		result += "      month: 'Mese',";
		if (MRM_Globals.deviceType.equals("IPHONE")) {
			result += "      agendaWeek: 'Sett.',";
			result += "      agendaDay: 'Gior.'";
		}
		else {
	        result += "      agendaWeek: 'Settimana',";
	        result += "      agendaDay: 'Giorno'";
		}
		result += "   }";
		result += "   ,titleFormat: {";
		if (MRM_Globals.deviceType.equals("IPHONE")) {
			result += "      week: 'D MMM YYYY'";
		}
		else {
			result += "      week: 'D MMMM YYYY'";
		}
		result += "      ,day: 'D MMMM YYYY'";
		result += "   }";
		// Weeks start on Monday, and the time grid runs from 06:00 to 21:00 in 30-minute slots.
		result += "   ,firstDay: 1";
		result += "   ,allDaySlot: false";
		result += "   ,minTime: '06:00'";
		result += "   ,maxTime: '21:00'";
		result += "   ,slotMinutes: 30";
		result += "   ,columnFormat: {";
        result += "      week: 'ddd D'";
		result += "   }";
	    result += "   ,axisFormat: 'HH:mm'";
	    result += "   ,timeFormat: 'HH:mm'";
	    result += "   ,monthNames: [";
	    result += "      'Gennaio','Febbraio','Marzo','Aprile','Maggio','Giugno',"; 
	    result += "      'Luglio','Agosto','Settembre','Ottobre','Novembre','Dicembre'"; 
	    result += "   ]";
	    result += "   ,monthNamesShort: [";
	    result += "      'Gen','Feb','Mar','Apr','Mag','Giu',"; 
	    result += "      'Lug','Ago','Set','Ott','Nov','Dic'"; 
	    result += "   ]";
	    result += "   ,dayNames: [";
	    result += "      'Domenica','Lunedi','Martedi','Mercoledi',"; 
	    result += "      'Giovedi','Venerdi','Sabato'"; 
	    result += "   ]";
	    result += "   ,dayNamesShort: [";
	    result += "      'Dom','Lun','Mar','Mer',"; 
	    result += "      'Gio','Ven','Sab'";
	    result += "   ]";

		// Event CallBack
		result += "   ,viewRender: function(view, element) {";
		result += "      onUpdateView(view, element);";
		result += "   }";
		// Clicking a day in month or week view jumps to that date in day view; in day view the
		// click does nothing.
		result += "   ,dayClick: function(date, jsEvent, view) {";
		result += "      var viewName = view.name;";
		result += "      if (viewName != 'agendaDay') {";
		result += "         $('#" + divName + "').fullCalendar('gotoDate', date);";
		result += "         $('#" + divName + "').fullCalendar('changeView', 'agendaDay');";
		result += "      }";
		result += "   }";    
    	result += "   ,eventClick: function(calEvent, jsEvent, view) {";
		result += "      var view = $('#" + divName + "').fullCalendar('getView');";
		result += "      var date = calEvent.start;";
		result += "      var viewName = view.name;";
		result += "      if (viewName != 'agendaDay') {";
		result += "         $('#" + divName + "').fullCalendar('gotoDate', date);";
		result += "         $('#" + divName + "').fullCalendar('changeView', 'agendaDay');";
        // The 700 ms delay lets the day view render before it scrolls to the event, identified by
        // its formatted start.
        result += "         window.setTimeout(\"scrollToEvent('\" + calEvent.start.format() + \"')\", 700);";
		result += "      } else {";
		// In day view a click navigates to the event's action, built in setEvent as
		// "field1|actionPK|id". An event without an action stays where it is.
		result += "         if (calEvent.action) { window.location.href = calEvent.action; }";
		result += "      }";
		result += "   }";
		// calEvents begins with its own comma, so it joins the option list directly; when it is
		// empty, no events option is written.
		result += calEvents;
		result += "   });";
		return result;
	}
	
	
	


	/**
	 * Each Record needs at least five fields: id, action prefix, start, end and title. Null
	 * records and records with null fields are skipped, and addSeparator puts commas only between
	 * the objects actually written. For example, id 7 with prefix OPEN and actionPK 12 gives the
	 * action 'OPEN|12|7', while an empty prefix leaves the action out. An empty list sets
	 * calEvents to "", which drops any events set earlier.
	 */
	public void setEvent(List pEvent){
		String Out = "";
		if (pEvent.size() > 0) {
			Out += "" + "\n,events: [\n" ;
			boolean addSeparator = false;		
			for (int i = 0; i < pEvent.size(); i++) {
				Record rec = (Record) pEvent.get(i);
				if ((rec != null) && (rec.getFields() != null)) {
					// Record valido
					String iRec = "";
					if (addSeparator) {
						Out += ",";
					}
					Out += "{\n";
					Out += "     id: '" + jsString(rec.getFields().get(0)) + "'\n";
					if (!rec.getFields().get(1).isEmpty()) {
						iRec = rec.getFields().get(1);
						iRec += "|" + actionPK;
						iRec += "|" + rec.getFields().get(0);
						Out += "     ,action: '" + jsString(iRec) + "'\n"; 
					}
					Out += "   ,start: '" + jsString(rec.getFields().get(2)) + "'\n";
					Out += "   ,end: '" + jsString(rec.getFields().get(3)) + "'\n";
					Out += "   ,title: '" + jsString(rec.getFields().get(4)) + "'\n";
					// Setting a background color also forces black text.
					if (rec.getBackgroundColor() != null) {
						Out += "   ,color: '" + jsString(rec.getBackgroundColor()) + "'\n";
						Out += "   ,textColor: '#000000'\n";
					}
					Out += "}\n";
					addSeparator = true;
				}
			}
			Out += "]\n";
		}
		calEvents = Out;
	}

	// Contenuto di una stringa javascript tra apici singoli.
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				// U+2028 and U+2029 end a line inside string literals in older JavaScript engines,
				// so they are escaped as well.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04X", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
