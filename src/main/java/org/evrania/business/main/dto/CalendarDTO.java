package org.evrania.business.main.dto;

import java.io.Serializable;

/**
 * One calendar event (a report or payment due date) shown as a row of the calendar lists.
 * The screens only hold these in lists and count them, so the class carries no fields yet.
 */
public class CalendarDTO implements Serializable {
}
