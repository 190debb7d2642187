package MelroLor;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/*
 * A DATE value; format() gives yyyy-MM-dd.
 */
public class DateValue {

	private LocalDate date;

	public DateValue(int year, int month, int day) {
		this.date = LocalDate.of(year, month, day);
	}

	/** The number of days from the other date to this one. */
	public int daysBetween(DateValue other, int unused) {
		return (int) ChronoUnit.DAYS.between(other.date, date);
	}

	public void addDays(int days) {
		date = date.plusDays(days);
	}

	public String format() {
		return String.format("%04d-%02d-%02d", date.getYear(), date.getMonthValue(), date.getDayOfMonth());
	}

	@Override
	public String toString() {
		return format();
	}
}
