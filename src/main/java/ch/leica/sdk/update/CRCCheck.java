/*
 * Computes an MSB-first CRC-32 remainder over a byte array with polynomial 0x04C11DB7, starting
 * from the caller's value, with no reflection or final XOR, and logs the result.
 */
package ch.leica.sdk.update;

import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;

final class CRCCheck
{
    private static final int intSizeof = 0x00000004 ;
    private static final int CRC32_WIDTH = (8 * intSizeof) ;

    private static final int CRC32_POLYNOMIAL = 0x04C11DB7 ;
    private static final int CRC32_TOPBIT = (1 << (CRC32_WIDTH - 1)) ;

/*
** Calculate the CRC over a data block.
*/
  public static int CS_CalculateCRC32(byte[] pData, int iLength, int nInitial)
{	int nRem = nInitial ;
	int iBlockCount ;
	int iDataCount ;


	// Only the first iLength bytes are read, so iLength must not exceed pData.length.
	for ( iBlockCount = 0 ; iBlockCount < iLength ; ++iBlockCount )
	{
		// Aligns the byte with the top eight bits; the sign-extended bits of a negative byte shift
		// out past bit 31.
		nRem = nRem ^ (pData[iBlockCount] << (CRC32_WIDTH - 8)) ;
		for (iDataCount = 8 ; iDataCount > 0 ; --iDataCount /* For Each Bit */)
        {
            if ((nRem & CRC32_TOPBIT) != 0 /* MSB */)
            {
                nRem = (nRem << 1) ^ CRC32_POLYNOMIAL;
            }
            else {
                nRem = nRem << 1;
            }
        }
	}
	Logs.log(Types.LogTypes.debug, "Remainder: "+nRem);

	return nRem;

}

}
