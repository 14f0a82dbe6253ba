/**
 * Checks a registration key made of a fixed five-character prefix followed by at least eight
 * digits. The digits are decoded with a keystream from scramble, and the low four bits of the
 * resulting number serve as a checksum. The rest of the number, mixed with a value derived from
 * the prefix, is folded down to four bits that must match that checksum.
 */
public final class LicenseChecker {

protected static char[] keyChars = new char[] {'X', 'X', 'X', 'X', '-'};
protected static String keyString = new String(keyChars);

/**
 * Ten rounds of an arithmetic right shift, each XORed with the constant when the bit shifted out
 * was 1; since shift binds tighter than XOR, the shift happens first.
 */
private static int scramble(int key) {
    for(int i=10; i > 0; i--) {
        if((key & 1) != 0) key = key >> 1 ^ 0x52D64C91;
        else key = key >> 1;
    }
    return key;
}

private static void decodeKey(char[] key) {
    int state = 0x3EADB57F;
    for(int i=0; i < key.length; i++) {
        // A digit from 0 to 9 taken from the low byte of the state, which advances through
        // scramble after each character.
        int code = (state & 255) % 10;
        key[i] = (char) (key[i] - (byte)'0');
        // Subtraction without going negative: a digit 3 with code 7 becomes 13, giving 6; every
        // output character is a digit.
        if(key[i] < code) key[i] = (char) (key[i] + 10);
        int shifted = key[i] - code;
        state = scramble(state);
        key[i] = (char) (shifted % 10 + '0');
    }
}
    
public static boolean isValidKey(String key) {
    StringBuffer password = new StringBuffer(0);
    if(key.length() <= keyChars.length) return false;
    if(! key.substring(0, 5).equals(String.valueOf(keyChars))) return false;
    password.append(key);
    char[] numKey = key.substring(5).toCharArray();
    if(numKey.length < 8) return false;
    decodeKey(numKey);
    int passcode = Integer.parseInt(String.valueOf(numKey));
    int expectedChecksum = passcode & 15;
    // Packs the four prefix characters into one int, with the first character in the lowest byte.
    int id = keyChars[3] << 24 | keyChars[2] << 16 | keyChars[1] << 8 | keyChars[0];
    int shiftedId = scramble(id);
    passcode = scramble(passcode & ~15);
    passcode ^= shiftedId;
    // Folds 32 bits down to 4 by XORing the upper half into the lower half, then the upper byte,
    // then the upper nibble.
    passcode ^= (passcode >> 16) & 0xFFFF;
    passcode ^= (passcode >> 8) & 0xFF;
    passcode ^= (passcode >> 4) & 0xF;
    passcode &= 15;
    if(passcode == expectedChecksum) return true;
    return false;
}    

}
