/*
 * Stand-in for the outside library class TherOS_Utils.TherOS_Crypt, which cannot be had.
 * It cannot decrypt: its constructor throws IllegalArgumentException, so entity.Entity
 * switches decryption off and returns values as they are read.
 */
package TherOS_Utils;

public class TherOS_Crypt {

	public TherOS_Crypt() {
		throw new IllegalArgumentException("TherOS_Crypt ist nicht verfügbar (Platzhalter)");
	}

	public String decrypt(String value) {
		throw new IllegalStateException("TherOS_Crypt ist nicht verfügbar (Platzhalter)");
	}
}
