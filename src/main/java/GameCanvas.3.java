import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that also runs as a Runnable and receives media player events. The shown code covers only
 * the loading of the short tables.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private boolean[] boolean15;
	private int mode;
	/**
	 * Short tables filled from resources by loadTable. Each field is null until its slot has been
	 * loaded once.
	 */
	private short[] shortTable2;
	private short[] shortTable3;
	private short[] shortTable10;
	private short[] shortTable11;
	private short[] shortTable12;
	private short[] shortTable13;
	private short[] shortTable14;
	private short[] shortTable15;
	private short[] shortTable16;
	private short[] shortTable17;
	private short[] shortTable23;
	private short[] shortTable24;
	private short[] shortTable27;
	private short[] shortTable28;
	private short[] exitSeq;
	private short[] endSeqA;
	private short[] shopSeq;
	private short[] optionsSeq;
	private short[] introSeq;
	private short[] menuSeqB;
	private short[] menuSeqA;
	private short[] menuSeqC;
	private short[] cheerSeq;
	private short[] pauseSeq;
	private short[] bonusSeqB;
	private short[] bonusSeqA;
	private short[] rewardSeq;
	private short[] failSeq;
	private short[] resultSeqA;
	private short[] resultSeqB;
	private short[] intermissionSeq;
	private boolean highScoreFlag;
	
	

	// Reads a resource as big-endian shorts into the table chosen by slot; errors are ignored.
	public void loadTable(String path, int slot) {
		try {
			// If the resource does not exist, getResourceAsStream returns null. The read below
			// then throws, the catch swallows it, and every table keeps its previous value.
			InputStream inputStream = this.getClass().getResourceAsStream(path);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int c;
			// The whole resource is copied into memory one byte at a time because its length is
			// not known in advance. The total byte count is needed to size the table.
			while ((c = inputStream.read()) != -1) {
				byteArrayOutputStream.write(c);
			}
			// Any exception up to this point leaves the target field untouched, because nothing
			// has been assigned yet.
			byte[] sequenceBytes = byteArrayOutputStream.toByteArray();
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(sequenceBytes);
			DataInputStream dataInputStream = new DataInputStream(byteInputStream);
			// Slot numbers 0 to 30 each select one table field, and each call replaces that field
			// with a new array. Any other slot reads the resource but assigns nothing.
			switch (slot) {
				case 0:
					// Halving the byte count gives the number of whole shorts, so an odd trailing
					// byte is dropped. For example, 7 bytes give 3 shorts and the seventh byte is
					// never read. Since the array never needs more bytes than exist, readShort
					// cannot run out of input here. An empty resource gives a zero-length array
					// rather than null.
					introSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.introSeq.length; i++) {
						// readShort takes the high byte first. For example, the bytes 0x01, 0x02
						// become 258, and 0xFF, 0xFE become -2 because the value is signed.
						this.introSeq[i] = dataInputStream.readShort();
					}
					break;
				case 1:
					cheerSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.cheerSeq.length; i++) {
						cheerSeq[i] = dataInputStream.readShort();
					}
					break;
				case 2:
					shortTable2 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable2.length; i++) {
						shortTable2[i] = dataInputStream.readShort();
					}
					break;
				case 3:
					shortTable3 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable3.length; i++) {
						shortTable3[i] = dataInputStream.readShort();
					}
					break;
				case 4:
					shopSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shopSeq.length; i++) {
						this.shopSeq[i] = dataInputStream.readShort();
					}
					break;
				case 5:
					menuSeqA = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.menuSeqA.length; i++) {
						this.menuSeqA[i] = dataInputStream.readShort();
					}
					break;
				case 6:
					menuSeqB = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.menuSeqB.length; i++) {
						this.menuSeqB[i] = dataInputStream.readShort();
					}
					break;
				case 7:
					intermissionSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.intermissionSeq.length; i++) {
						this.intermissionSeq[i] = dataInputStream.readShort();
					}
					break;
				case 8:
					pauseSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.pauseSeq.length; i++) {
						pauseSeq[i] = dataInputStream.readShort();
					}
					break;
				case 9:
					optionsSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.optionsSeq.length; i++) {
						this.optionsSeq[i] = dataInputStream.readShort();
					}
					break;
				case 10:
					shortTable10 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable10.length; i++) {
						shortTable10[i] = dataInputStream.readShort();
					}
					break;
				case 11:
					shortTable11 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable11.length; i++) {
						shortTable11[i] = dataInputStream.readShort();
					}
					break;
				case 12:
					shortTable12 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable12.length; i++) {
						shortTable12[i] = dataInputStream.readShort();
					}
					break;
				case 13:
					shortTable13 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable13.length; i++) {
						shortTable13[i] = dataInputStream.readShort();
					}
					break;
				case 14:
					shortTable14 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable14.length; i++) {
						shortTable14[i] = dataInputStream.readShort();
					}
					break;
				case 15:
					shortTable15 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable15.length; i++) {
						shortTable15[i] = dataInputStream.readShort();
					}
					break;
				case 16:
					shortTable16 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable16.length; i++) {
						shortTable16[i] = dataInputStream.readShort();
					}
					break;
				case 17:
					shortTable17 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable17.length; i++) {
						shortTable17[i] = dataInputStream.readShort();
					}
					break;
				case 18:
					rewardSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.rewardSeq.length; i++) {
						rewardSeq[i] = dataInputStream.readShort();
					}
					break;
				case 19:
					bonusSeqA = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.bonusSeqA.length; i++) {
						bonusSeqA[i] = dataInputStream.readShort();
					}
					break;
				case 20:
					bonusSeqB = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.bonusSeqB.length; i++) {
						bonusSeqB[i] = dataInputStream.readShort();
					}
					break;
				case 21:
					failSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.failSeq.length; i++) {
						failSeq[i] = dataInputStream.readShort();
					}
					break;
				case 22:
					resultSeqA = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.resultSeqA.length; i++) {
						resultSeqA[i] = dataInputStream.readShort();
					}
					break;
				case 23:
					shortTable23 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable23.length; i++) {
						shortTable23[i] = dataInputStream.readShort();
					}
					break;
				case 24:
					shortTable24 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable24.length; i++) {
						shortTable24[i] = dataInputStream.readShort();
					}
					break;
				case 25:
					endSeqA = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.endSeqA.length; i++) {
						endSeqA[i] = dataInputStream.readShort();
					}
					break;
				case 26:
					resultSeqB = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.resultSeqB.length; i++) {
						resultSeqB[i] = dataInputStream.readShort();
					}
					break;
				case 27:
					shortTable27 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.shortTable27.length; i++) {
						shortTable27[i] = dataInputStream.readShort();
					}
					break;
				case 28:
					shortTable28 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < shortTable28.length; i++) {
						shortTable28[i] = dataInputStream.readShort();
					}
					break;
				case 29:
					exitSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.exitSeq.length; i++) {
						this.exitSeq[i] = dataInputStream.readShort();
					}
					break;
				case 30:
					menuSeqC = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.menuSeqC.length; i++) {
						this.menuSeqC[i] = dataInputStream.readShort();
					}
					break;
			}
			// These locals go out of scope when the method returns, so clearing them has no effect
			// beyond that point.
			sequenceBytes = null;
			byteArrayOutputStream = null;
			inputStream = null;
			dataInputStream = null;
			byteInputStream = null;
		} catch (Exception e) {
		}
	}


}
