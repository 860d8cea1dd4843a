package kd.scm.pur.common.consts;

import java.math.BigDecimal;

/**
 * Verified quantities of one verify entry, keyed by its source entry id in the write-back.
 */
public class APVerifyEntryVo {
	private BigDecimal verifyQty;
	private BigDecimal verifyBaseQty;

	public BigDecimal getVerifyQty() {
		return verifyQty;
	}

	public void setVerifyQty(BigDecimal verifyQty) {
		this.verifyQty = verifyQty;
	}

	public BigDecimal getVerifyBaseQty() {
		return verifyBaseQty;
	}

	public void setVerifyBaseQty(BigDecimal verifyBaseQty) {
		this.verifyBaseQty = verifyBaseQty;
	}
}
