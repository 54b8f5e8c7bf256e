/*
 * Wraps a byte array and converts it to or from standard Base64 with the JDK codec.
 */
package cool.taomu.software.fig.crypto;

public class Base64 {
	private final byte[] bytes;

	public Base64(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] encode() {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public byte[] decode() {
		// Throws IllegalArgumentException if the bytes are not valid Base64.
		return java.util.Base64.getDecoder().decode(bytes);
	}
}
