/*
 * Exercises the static converters of ConvertDataType between raw bytes and strings, numbers,
 * dates, addresses and languages. test runs three passes in order. validation compares each result
 * with a known value and fails on the first mismatch. isEmpty and isNull feed empty and null input
 * and assert nothing, so they pass only if no call throws.
 */
package com.velrerix.test.types.dibus.data;

import com.velrerix.lib.types.dibus.data.ConvertDataType;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class ConvertDataTypeTest {
    
    /**
     * Contains -2, so the signed byte must come out as "fe" in trueHex rather than a sign-extended
     * value.
     */
    byte hex[] = {-2,2,3,4,0x32, 6, 7};
    String trueHex = "fe020304320607";
    
    /**
     * 55 is 32+16+4+2+1, binary 110111, padded with leading zeros to sixteen digits.
     */
    String trueDecodeBinary = "0000000000110111";
	
    @Test
    public void test() {
        validation();
        isEmpty();
        isNull();
    }
    private void validation()
    {
        String resultAsHex = ConvertDataType.asHex(hex, hex.length);
        if (!resultAsHex.equals(trueHex)) Assert.fail("Error in ConvertDataType.asHex");
        
        String resultDecodeBinary = ConvertDataType.decodeBinary(55);
        if (!resultDecodeBinary.equals(trueDecodeBinary)) Assert.fail("Error in ConvertDataType.decodeBinary");
        
        int resultDecodeByte = ConvertDataType.decodeByte((byte) 120);
        if (resultDecodeByte != 120) Assert.fail("Error in ConvertDataType.decodeByte");

        // 0x99 must be read unsigned, giving 153 instead of -103.
        String resultDecodeDibusAddress = ConvertDataType.decodeDibusAddress(new byte[]{1,5,(byte) 0x99});
        if (!resultDecodeDibusAddress.equals("1.5.153")) Assert.fail("Error in ConvertDataType.decodeDibusAddress");
        
        // Bytes run year, month, day, hour, minute: 0x11 is 17, 0x0D is 13, 0x15 is 21; the sixth
        // byte does not appear in the expected text.
        String resultDecodeDate = ConvertDataType.decodeDate(new byte[]{0x11,0x07,0x0D,0x0D,0x15,0x36,0,0});
        if (!resultDecodeDate.equals("13.07.2017 13:21")) Assert.fail("Error in ConvertDataType.decodeDate. "+resultDecodeDate);
        
        // Little-endian: 0x00015583 is 65536 + 21891 = 87427, and toDword below must produce the
        // same four bytes.
        int resultDecodeDword = ConvertDataType.decodeDword(new byte[]{(byte) 0x83,0x55,0x1,0});
        if (resultDecodeDword != 87427) Assert.fail("Error in ConvertDataType.decodeDword. "+resultDecodeDword);
        
        // Four bytes, lowest first, form an IEEE single just above 4.0; the check compares exactly
        // against a float literal.
        float resultDecodeSingle = ConvertDataType.decodeSingle(new byte[]{(byte) 0xf6,(byte) 0xa2,(byte) 0x80,(byte) 0x40});
        if (resultDecodeSingle != 4.0198927f) Assert.fail("Error in ConvertDataType.decodeSingle. "+resultDecodeSingle);

        // Input is two bytes per character, low byte first, ending in a zero pair, the same layout
        // toUnicode produces below.
        String resultDecodeUnicode = ConvertDataType.decodeUnicode(new byte[]{0x1f,0x4,0x30,0x4,0x40,0x4,0x30,0x4,0x3c,0x4,0x35,0x4,0x42,0x4,0x40,0x4,0x4b,0x4,0x20,0x0,0x38,0x4,0x37,0x4,0x3c,0x4,0x35,0x4,0x3d,0x4,0x38,0x4,0x3b,0x4,0x38,0x4,0x41,0x4,0x4c,0x4,0x0,0x0});
        if (!resultDecodeUnicode.equals("Параметры изменились")) Assert.fail("Error in ConvertDataType.decodeUnicode. "+resultDecodeUnicode);
        
        int resultDecodeWord = ConvertDataType.decodeWord(new byte[]{0x5,0,0,0});
        if (resultDecodeWord != 0x5) Assert.fail("Error in ConvertDataType.decodeWord. "+resultDecodeWord);
        
        // 1101111011101111 is 0xDEEF, which is 57071.
        int resultToBinary = ConvertDataType.toBinary("1101111011101111");
        if (resultToBinary != 57071) Assert.fail("Error in ConvertDataType.toBinary "+resultToBinary);
        
        byte resultToByte[] = ConvertDataType.toByte("50");
        if (!Arrays.equals(resultToByte, new byte[]{50})) Assert.fail("Error in ConvertDataType.toByte "+Arrays.toString(resultToByte));
        
        // Two-digit year 17 becomes 0x11. The output holds year, month, day, hour, minute and
        // second (43 = 0x2B), then two zero bytes, the same eight-byte layout decodeDate reads.
        byte resultToDateTime[] = ConvertDataType.toDateTime("14.07.17 11:35:43");
        if (!Arrays.equals(resultToDateTime, new byte[]{0x11,0x07,0x0E,0x0B,0x23,0x2B,0x0,0})) Assert.fail("Error in ConvertDataType.toDateTime. "+Arrays.toString(resultToDateTime));
        
        byte resultToDibusAddress[] = ConvertDataType.toDibusAddress("50.88.1");
        if (!Arrays.equals(resultToDibusAddress, new byte[]{0x32,0x58,0x01})) Assert.fail("Error in ConvertDataType.toDibusAddress");
        
        byte resultToDword[] = ConvertDataType.toDword(87427);
        if (!Arrays.equals(resultToDword, new byte[]{(byte) 0x83, 0x55, 0x1, 0})) Assert.fail("Error in ConvertDataType.toDword");
        
        // toLanguage(9) is expected to return "English " with a trailing space, so the two methods
        // agree only through index 9, not as a text round trip.
        byte resultToIndexLanguage = ConvertDataType.toIndexLanguage("English");
        if (resultToIndexLanguage != 9) Assert.fail("Error in ConvertDataType.toIndexLanguage. "+resultToIndexLanguage);
        
        String resultToLanguage = ConvertDataType.toLanguage((byte) 9);
        if (!resultToLanguage.equals("English ")) Assert.fail("Error in ConvertDataType.toLanguage. "+resultToLanguage);
        
        // Expected bytes are the single-precision encoding of 2.0e-6, lowest byte first.
        byte resultToSingle[] = ConvertDataType.toSingle("2.0e-6");
        if (!Arrays.equals(resultToSingle, new byte[]{(byte) 0xBD, 0x37, 0x06, 0x36})) Assert.fail("Error in ConvertDataType.toSingle");
        
        byte resultToUnicode[] = ConvertDataType.toUnicode("Unicode");
        if (!Arrays.equals(resultToUnicode, new byte[]{0x55,0,0x6E,0,0x69,0,0x63,0,0x6F,0,0x64,0,0x65,0,0,0})) Assert.fail("Error in ConvertDataType.toUnicode. "+Arrays.toString(resultToUnicode));
        
        // toWord yields two bytes, low byte first.
        byte resultToWord[] = ConvertDataType.toWord(5);
        if (!Arrays.equals(resultToWord, new byte[]{5,0})) Assert.fail("Error in ConvertDataType.toWord. "+Arrays.toString(resultToWord));
    }
    private void isEmpty()
    {
        // A length larger than the empty array must not cause an exception.
        ConvertDataType.asHex(new byte[]{}, hex.length);
        ConvertDataType.asHex(new byte[]{}, 0);
        ConvertDataType.decodeDibusAddress(new byte[]{});
        ConvertDataType.decodeDate(new byte[]{});
        ConvertDataType.decodeDword(new byte[]{});
        ConvertDataType.decodeSingle(new byte[]{});
        ConvertDataType.decodeUnicode(new byte[]{});
        ConvertDataType.decodeWord(new byte[]{});
        ConvertDataType.toBinary("");
        ConvertDataType.toByte("");
        ConvertDataType.toDateTime("");
        ConvertDataType.toDibusAddress("");
        ConvertDataType.toIndexLanguage("");
        ConvertDataType.toSingle("");
        ConvertDataType.toUnicode("");
    }
    private void isNull()
    {
        ConvertDataType.asHex(null, hex.length);
        ConvertDataType.asHex(null, 0);
        ConvertDataType.decodeDibusAddress(null);
        ConvertDataType.decodeDate(null);
        ConvertDataType.decodeDword(null);
        ConvertDataType.decodeSingle(null);
        ConvertDataType.decodeUnicode(null);
        ConvertDataType.decodeWord(null);
        ConvertDataType.toBinary(null);
        ConvertDataType.toByte(null);
        ConvertDataType.toDateTime(null);
        ConvertDataType.toDibusAddress(null);
        ConvertDataType.toIndexLanguage(null);
        ConvertDataType.toSingle(null);
        ConvertDataType.toUnicode(null);
    }
}
