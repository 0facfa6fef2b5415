package uk.co.zenlerix.lockr.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import uk.co.zenlerix.lockr.AppTest;

/** The wallet cipher the login check and every stored name, value and picture rest on. */
public class EncryptionTest extends AppTest {

    @Test
    public void stringsAndBytesRoundTripUnderTheirPassword() {
        Encryption enc = new Encryption("pässwörd");
        String text = "Card 4111 1111 1111 1111 – ünïcode";
        String sealed = enc.encrypt(text);
        assertNotEquals(text, sealed);
        assertEquals(text, new Encryption("pässwörd").decrypt(sealed));

        byte[] jpeg = new byte[3000];
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * 31);
        assertArrayEquals(jpeg, new Encryption("pässwörd").decrypt(enc.encrypt(jpeg)));
    }

    @Test
    public void wrongPasswordGivesNoMatchAndDoesNotThrow() {
        String sealed = new Encryption("right").encrypt("the wallet password");
        String opened = new Encryption("wrong").decrypt(sealed);
        assertNotEquals("the wallet password", opened);
        assertNotEquals("the wallet password", new Encryption().decrypt(sealed));
        assertNull(new Encryption("right").decrypt("not base64 at all!"));
        assertNull(new Encryption("right").decrypt(new byte[]{1, 2, 3}));
    }

    @Test
    public void systemKeyIsSharedAndDeterministicButNotAWalletKey() {
        String sealed = Encryption.getSystem().encrypt("30");
        assertEquals(sealed, Encryption.getSystem().encrypt("30"));
        assertEquals("30", Encryption.getSystem().decrypt(sealed));
        assertNotEquals("30", new Encryption("30").decrypt(sealed));
        // wallet values are salted and IV'd afresh: the same text does not give the same cipher text
        assertNotEquals(new Encryption("pw").encrypt("30"), new Encryption("pw").encrypt("30"));
        assertArrayEquals("x".getBytes(StandardCharsets.UTF_8),
                Encryption.getSystem().decrypt(Encryption.getSystem().encrypt("x".getBytes(StandardCharsets.UTF_8))));
    }
}
