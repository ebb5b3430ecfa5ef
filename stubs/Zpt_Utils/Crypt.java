/*
 * Stand-in for the outside library class Zpt_Utils.Crypt, which cannot be had.
 * It cannot decrypt: its constructor throws IllegalArgumentException, so entity.Entity
 * switches decryption off and returns values as they are read.
 */
package Zpt_Utils;

public class Crypt {

	public Crypt() {
		throw new IllegalArgumentException("Crypt ist nicht verfügbar (Platzhalter)");
	}

	public String decrypt(String value) {
		throw new IllegalStateException("Crypt ist nicht verfügbar (Platzhalter)");
	}
}
