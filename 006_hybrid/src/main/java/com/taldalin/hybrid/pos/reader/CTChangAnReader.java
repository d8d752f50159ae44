/*
 * Ranks a card in the RF field ahead of a contact card; with no RF card, the parent's choice
 * applies.
 */
package com.taldalin.hybrid.pos.reader;

/**
 * Dralero终端长安读卡器：射频区的卡为长安CPU卡（芯片9，由CTDevice.careader读写），
 * 其余同CTNativeReader
 */
public class CTChangAnReader extends CTNativeReader {

	@Override
	public Chip getNvlChip() {
		return present(false) ? new Chip(Chip.CHIP_RF) : super.getNvlChip();
	}
}
