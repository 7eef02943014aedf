/*
 * A fixed set of territory radii, each pairing a display label with its distance in metres; for
 * example, KM1 shows "1km" and yields 1000.
 */
package taldabex.Object;

/**
 * Territory choices for an area: label and distance in metres, as in bk/Message's TERRITRY and
 * I_TERRITRY.
 */
public enum EmTerritry {
	M20("20m", 20), M50("50m", 50), M100("100m", 100), M500("500m", 500),
	KM1("1km", 1000), KM5("5km", 5000), KM10("10km", 10000);

	private String text;
	private int value;

	EmTerritry(String text, int value) {
		this.text = text;
		this.value = value;
	}

	public String gettext() {
		return text;
	}

	public int getvalue() {
		return value;
	}
}
