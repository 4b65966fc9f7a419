package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

 public class SplashCanvas
extends Canvas
implements Runnable
{
    private Image logo; // Képernyőn megjelenítendő logó képe

    public static MIDlet midlet; // Referencia a MIDlet-re, ami a szülő
    private int frameDelay; // Képkockák közti várakozási idő
    private long duration; // A splash képernyő megjelenési ideje
    private long elapsed; // Mennyi idő telt el

    private final byte[] sbox; // RC4 titkosításhoz szükséges S-box
    private int rc4i; // RC4 állapotainak indexe i
    private int rc4j; // RC4 állapotainak indexe j

    private byte formatVersion = 2; // Formátum verziója

    private int digest0; // SHA-1 állapotok
    private int digest1;
    private int digest2;
    private int digest3;
    private int digest4;
    private long byteCount; // Mindösszesen feldolgozott bitek száma
    private int bufferLength; // Aktuális pufferhossz
    private byte[] block; // Aktuális bemenet blokk
    private int[] words; // Szóblokk tartalma

    public static int[] keys;

    static { // Kezdőértékek beállítása
        keys = new int[20];
        keys[0] = 1281808579;
        keys[1] = -423942850;
        keys[2] = -308154462;
        keys[3] = -2055530274;
        keys[4] = -1578130904;
        keys[5] = 502103487;
        keys[6] = 1636543278;
        keys[7] = -1155187095;
        keys[8] = -1155187095;
        keys[9] = 502103487;
        keys[10] = 1210052001;
        keys[11] = -1423018584;
        keys[12] = 319544176;
        keys[13] = -1764009339;
        keys[14] = -1604113872;
        keys[15] = -1078742286;
        keys[16] = 319544176;
        keys[17] = -1764009339;
        keys[18] = 198930473;
        keys[19] = 673671494;
    }
    private int keyIndex = 0; // jelenlegi kulcsindex

    private static String[] strings; // Kódolt stringek: erőforrásnév és kulcsrészek
    static {
        String[] decoded = new String[3]; // Titkosított stringek eltárolása
        
        // String 1: a logó erőforrás neve
        char[] chars = "\u0000\u0007\\\u0035\u0059\u001c\u000c\u005d\u0037".toCharArray();
        for (int i = 0, len = chars.length; len > i; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ?
                    i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 53 : 80:50:105 : 48));
        }
        String result = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[0] = result;

        // String 2: a kulcs második fele
        chars = "\u006b\u001b\u0005\u0026\u007e\u000e\u001b\u007e".toCharArray();
        for (int i = 0, len = chars.length; len > i; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ?
                    i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 53 : 80:50:105 : 48));
        }
        result = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[1] = result;

        // String 3: a kulcs első fele
        chars = "\u0042\u005e\u0077\u003f\u0002\u004e\u003c\u0046".toCharArray();
        for (int i = 0, len = chars.length; len > i; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ?
                    i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 53 : 80:50:105 : 48));
        }
        result = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[2] = result;
        strings = decoded;
    }

    private final void initRc4(byte[] k) { // RC4 inicializálás kulcsból
        int j = 0;
        for (int i = 0; i < 256; ++i) { // S-box feltöltése 0-tól 255-ig
            sbox[i] = (byte) i;
        }
        for (int i = 0; i < 256; ++i) { // Keverés kulccsal
            j = j + sbox[i] + k[i % k.length] & 255;
            byte b = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = b;
        }
        j = 0; // Belső indexek reset
        this.rc4i = j;
        this.rc4j = j;
    }

    // Kényelmi segéd metódusok kódoláshoz
    private final void cryptInPlace(byte[] data, int offset, int length) {
        this.crypt(data, offset, data, offset, length);
    }
    private final void crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int i = this.rc4i;
        int j = this.rc4j;
        for (int k = 0; k < length; ++k) {
            i = i + 1 & 255; // léptetés i-n
            j = j + sbox[i] & 255; // léptetés j-n
            byte tmp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = tmp;
            output[outOffset + k] = (byte)(input[inOffset + k] ^ sbox[(sbox[i] + sbox[j]) & 255]); // XOR kimenettel
        }
        this.rc4i = i;
        this.rc4j = j;
    }

    private final void sha1Init() {
        this.digest0 = 1732584193;
        this.digest1 = -271733879;
        this.digest2 = -1732584194;
        this.digest3 = 271733878;
        this.digest4 = -1009589776;
        this.byteCount = 0L;
        this.bufferLength = 0;
        this.block = new byte[64];  // 512 bit blokk
        this.words = new int[80];   // 80 szó a tömbben
    }
    private final void sha1Update(byte[] input, int offset, int length) { // Adatbeadás SHA-hez
        if (this.bufferLength > 0) { // Van félig töltött blokk
            int n = 64 - this.bufferLength;
            if (length >= n) { // Elég adat a blokk kitöltéséhez
                System.arraycopy(input, offset, this.block, this.bufferLength, n);
                this.sha1Block(this.block, 0);
                this.bufferLength = 0;
                offset += n;
                length -= n;
            }
        }
        while (length >= 64) { // Teljes blokkok feldolgozása
            this.sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(input, offset, this.block, this.bufferLength, length); // Maradék pufferelése
        this.bufferLength += length;
    }

    private final byte[] sha1Digest() {
        byte[] arrby = new byte[20];
        this.sha1Finish(arrby, 0);
        return arrby;
    }

    private final void sha1Finish(byte[] outBuf, int n) {
        if (this.block != null) {  // Padding: 1 bit és null byte-ok
            int idx = this.bufferLength;
            long val = this.byteCount + ((long)idx << 3);
            this.block[idx++] = -128; // 0x80 bájt
            if (idx > 56) {
                while (idx < 64) this.block[idx++] = 0;
                this.sha1Block(this.block, 0);
                idx = 0;
            }
            while (idx < 56) this.block[idx++] = 0;
            writeInt(this.block, 56, (int)(val >> 32));
            writeInt(this.block, 60, (int)val);
            this.sha1Block(this.block, 0);
            this.block = null;
            this.words = null;
        }
        writeInt(outBuf, n, this.digest0); // Kivonat kiírása
        writeInt(outBuf, n + 4, this.digest1);
        writeInt(outBuf, n + 8, this.digest2);
        writeInt(outBuf, n + 12, this.digest3);
        writeInt(outBuf, n + 16, this.digest4);
    }

    private final void sha1Block(byte[] data, int startIdx) {
        int[] dig = this.words;
        int idx = 0;
        int i = startIdx;
        while (idx < 16) {
            dig[idx] = data[i] << 24 | (data[i + 1] & 255) << 16 | (data[i + 2] & 255) << 8 | data[i + 3] & 255;
            ++idx;
            i += 4;
        }          // 16 szó beolvasása big-endian sorrendben

        idx = 16;
        while (idx < 80) { // Kibővítés 80 szóra
            dig[idx] = (dig[idx - 3] ^ dig[idx - 8] ^ dig[idx - 14] ^ dig[idx - 16]) << 1 | (dig[idx - 3] ^ dig[idx - 8] ^ dig[idx - 14] ^ dig[idx - 16]) >>> 31;
            ++idx;
        }
        int a = this.digest0;
        int b = this.digest1;
        int c = this.digest2;
        int d = this.digest3;
        int e = this.digest4;
        int t;
        for (idx = 0; idx < 20; ++idx) { // 0-19. kör
            t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + dig[idx] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; idx < 40; ++idx) { // 20-39. kör
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + dig[idx] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; idx < 60; ++idx) { // 40-59. kör
            t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + dig[idx] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; idx < 80; ++idx) { // 60-79. kör
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + dig[idx] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        this.digest0 += a;
        this.digest1 += b;
        this.digest2 += c;
        this.digest3 += d;
        this.digest4 += e;
        this.byteCount += 512L;
    }

    private static void writeInt(byte[] outBuffer, int destPos, int value) {
        outBuffer[destPos++] = (byte)(value >>> 24);
        outBuffer[destPos++] = (byte)(value >>> 16);
        outBuffer[destPos++] = (byte)(value >>> 8);
        outBuffer[destPos] = (byte)(value);

    }

    public SplashCanvas() {
        this.sbox = new byte[256];
    }

    public SplashCanvas(final MIDlet midlet) { // Fő konstruktor, paraméterezett
        this.sbox = new byte[256];
        this.frameDelay = 50; // Képkockák közti idő (ms)
        this.duration = 2000L; // Fix időtartam
        this.elapsed = 0L; // Elapsed counter
        SplashCanvas.midlet = midlet;
        this.loadLogo(); // logo betöltés
        this.setFullScreenMode(true); // Teljes képernyő
        Display.getDisplay(midlet).setCurrent(this); // Megjelenítés
    }

    public static Displayable currentOtherScreen() { 
        return (Display.getDisplay(midlet).getCurrent() == null) ? null : ((Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas) ? null : Display.getDisplay(midlet).getCurrent());
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void run() { // Animáció ciklus, frissítési sebesség szerint
        while (this.elapsed <= this.duration) {
            if (this.isShown()) {
                long startTime = System.currentTimeMillis(); // Render start
                this.decodeNextKey();
                this.repaint(); // Képernyő frissítés
                this.serviceRepaints(); // Renderelés szolgáltatása
                final int delay = (int)(System.currentTimeMillis() - startTime); // Renderelés ideje
                if (delay < this.frameDelay) { // If delay < frissítési sebesség
                    try { // adj plusz várakozást
                        Thread.sleep(this.frameDelay - delay);
                    } catch (Exception ex) {
                    }
                    this.elapsed += this.frameDelay - delay; // Idő számlálása
                }
                else
                    this.elapsed += this.frameDelay; // Standard update idő
            }
        }
        this.cleanup();
        try {
            this.launchGame(); // Játék indítása
        }
        catch (Exception ex2) {
        }
    }
    private final void cleanup() { // Üres lezáró lépés
    }

    private final void loadLogo() {
        try {
            final byte[] encryptedResource = loadEncryptedResource(decodeString("").getClass().getResourceAsStream(decodeString(strings[0])));
            this.logo = Image.createImage(encryptedResource, 0, encryptedResource.length); // Logo betöltés
        }
        catch (Exception ex) {
            ex.printStackTrace();
            midlet.notifyDestroyed();
        }
    }

    public final byte[] loadEncryptedResource(InputStream inputStream) {
        byte[] buffer = new byte[1024]; // Alapvető puffer olvasás
        int readLength = -1;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while ((readLength = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, readLength);
            }
            inputStream.close();
            final byte[] array2 = new byte[16]; // Kulcs bájtok
            System.arraycopy(decodeString(strings[2]).getBytes(), 0, array2, 0, 8);
            System.arraycopy(decodeString(strings[1]).getBytes(), 0, array2, 8, 8);
            return verifyAndDecrypt(array2, byteArrayOutputStream.toByteArray());
        }
        catch (Exception ex) {
            return null;
        }
    }

    private final void decodeNextKey() {
        if (this.keyIndex < 20) {
            SplashCanvas.keys[this.keyIndex] = decodeString("" + (char)SplashCanvas.keys[this.keyIndex]).charAt(0);
        }
        ++this.keyIndex;
    }

    public final void launchGame() throws Exception {
        ((GameMIDlet)SplashCanvas.midlet).startGame();
        ((GameMIDlet)SplashCanvas.midlet).refreshAppProperties();
    }

    protected final void paint(final Graphics graphics) { // Fekete háttér, középen a logó
        graphics.setColor(0); // Black
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(16777215);
        if (this.logo != null) {
            graphics.drawImage(this.logo, this.getWidth() / 2, this.getHeight() / 2, 3);
        }
    }

    private final byte[] verifyAndDecrypt(final byte[] array, final byte[] array2) {
        final int length = array2.length;
        if (length < 36 || array2[0] != this.formatVersion) {
            throw new IllegalArgumentException();
        }
        // RC4 kulcs: SHA-1(fejléc 1-7. bájt + kulcs)
        this.sha1Init();
        this.sha1Update(array2, 1, 7);
        this.sha1Update(array, 0, array.length);
        this.initRc4(this.sha1Digest());
        final byte[] array3 = new byte[length - 8];
        this.crypt(array2, 8, array3, 0, array3.length);
        // Ellenőrzés: SHA-1(fejléc + visszafejtett adat), az utolsó 20 bájtban
        this.sha1Init();
        this.sha1Update(array2, 0, 8);
        this.sha1Update(array3, 0, length - 28);
        final byte[] sha1Digest = this.sha1Digest();
        for (int i = 0; i < 20; ++i) {
            if (sha1Digest[i] != array3[i + (length - 28)]) {
                throw new IllegalArgumentException();
            }
        }

        final int int1 = readInt(array3, 0); // Kimeneti hossz
        final int int2 = readInt(array3, 4); // Jelző, -1 az elfogadott érték
        final byte[] array4 = new byte[int1];
        if (int2 == -1) {
            System.arraycopy(array3, 8, array4, 0, length - 36);
            return array4;
        }
        throw new IllegalArgumentException();
    }

    private static int readInt(final byte[] array, final int n) {
        return (array[n] & 0xFF) << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
    }

    public static String decodeString(final String s) {
        final char[] value = new char[s.length()];
        s.getChars(0, s.length(), value, 0);
        char c = '\0';
        for (int i = 0; i < value.length; ++i) {
            value[i] = (char)(value[i] - 1 ^ c++);
        }
        return new String(value);
    }
}
