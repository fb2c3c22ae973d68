/*
 * Holds mac fields; the constructor allocates each byte array at a fixed size of two or four
 * bytes, so each starts zeroed and non-null.
 */
package FendaRo;

class MAC_KSEF {
	int tel_Identifier;
	long tel_Length;
	short flags_TLG;
	byte[] vk_ENC;
	byte[] vk_MAC;
	byte[] id_SAM;
	byte[] nt_SAM;
	byte[] nt_SESSION;
	byte[] id_DEV;
	byte[] data_MAC;

	public MAC_KSEF() {
		vk_ENC = new byte[2];
		vk_MAC = new byte[2];
		id_SAM = new byte[4];
		nt_SAM = new byte[4];
		nt_SESSION = new byte[2];
		id_DEV = new byte[4];
		data_MAC = new byte[4];
	}
}
