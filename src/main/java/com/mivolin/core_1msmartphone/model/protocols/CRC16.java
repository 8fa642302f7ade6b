/*
 * Computes a 16-bit CRC most-significant-bit first with polynomial 0x1021, starting from 0xffff.
 * The value accumulates across update calls until reset is called.
 */
package com.mivolin.core_1msmartphone.model.protocols;

public class CRC16
{
	public int value;
	
	public CRC16()
	{
		this.value = 0xffff;
	}
	
	public void update(byte[] buf, int offset, int len)
	{
		for (int i = offset; i < offset + len; i++)
		{
			// Only the low 8 bits of each element reach bits 8 to 15. Sign-extended or higher bits
			// land above bit 15, never feed the 0x8000 test, and are cleared by the final mask.
			this.value ^= buf[i] << 8;
			for (int j = 0; j < 8; j++)
			{
				this.value = (this.value << 1) ^ ((this.value & 0x8000) != 0 ? 0x1021 : 0);
			}
		}
		// With len 0 the value stays 0xffff.
		this.value &= 0xffff;
	}
	
	public void update(int[] buf, int offset, int len)
	{
		for (int i = offset; i < offset + len; i++)
		{
			this.value ^= buf[i] << 8;
			for (int j = 0; j < 8; j++)
			{
				this.value = (this.value << 1) ^ ((this.value & 0x8000) != 0 ? 0x1021 : 0);
			}
		}
		this.value &= 0xffff;
	}
	
	public void reset()
	{
		this.value = 0xffff;
	}
	
	public int getValue()
	{
		return this.value;
	}
	
}
