/*
 * Holds one bill, or one settlement account, as a serializable value object built from Types
 * protocol responses. Static builders read Types.BillInfo, Types.SettlementAccountInfo or
 * Types.OperationInfo and fill separate groups of fields through the setters. An instance
 * therefore carries only the fields its builder wrote; the rest keep Java defaults (0, false,
 * null). Every bill-shaped response (get, save, draft or list item) goes through
 * buildBill(BillInfo), so a field mapped there reaches all of them. List builders walk response
 * items by ascending index, so results keep the response order.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Implements Serializable, so serializing an instance also serializes the Types enums, the
 * Types.DateTime and the doc item list it holds, and those must be serializable for it to succeed.
 */
public class BillsModelDTO implements Serializable {

	private int id;
	private int contractorId;
	private String contractorName;
	/**
	 * Filled by buildSettlementAccountsWithBalance with the account's own id and by
	 * buildOperations with the operation id; buildBill leaves it 0 and writes the bill's account
	 * id to billSettlementAccountId instead.
	 */
	private int settlementAccountId;
	private String settlementAccount;
	private int billSettlementAccountId;
	private int projectId;
	private String projectName;
	/**
	 * buildBill copies all three sums as the server sends them and computes none: billSum gets
	 * getSumWithNDS, billSumNds gets getSumNDS and billSumWithoutNds gets getSum.
	 */
	private double billSum;
	private double billSumNds;
	private double billSumWithoutNds;
	/**
	 * buildBill fills this from BillInfo.getName().
	 */
	private String accountNumber;
	private String allAccounts;
	private String bankName;
	private String targetPayment;
	/**
	 * buildBill writes BillInfo.getPaymentStatus() to both billStatus and paymentStatus, so the
	 * two match until one setter changes one of them.
	 */
	private Types.BillPaymentStatus billStatus;
	private Calendar billDate;
	private String projectNumber;
	private List<Types.DocItem> listBillDocItem;
	private String bankNameSettlementAccounts;
	private String settlementNumber;
	private Types.BillType billType;
	private boolean isNds;
	private Types.NdsMode ndsMode;
	/**
	 * After buildBill both fields describe the same project date, one converted to Calendar and
	 * one kept as the raw Types.DateTime.
	 */
	private Calendar projectDateTime;
	private Types.DateTime projectDate;
	/**
	 * Written only by the String constructor or setStatus; no builder in this class sets it.
	 */
	private String status;
	private int documentBaseId;
	private Types.BillPaymentStatus paymentStatus;
	private Calendar deadTimeForBill;
	/**
	 * useStampSign and stamkSign are both copied from BillInfo.getUseStampSign(); stampSign is a
	 * separate flag that no builder here writes.
	 */
	private boolean useStampSign;
	private String onlineGuid;
    private boolean isOnline;
    private String onHands;
    private String contractSubject;
    private String comment;
    private String additionalInfo;
    private boolean stamkSign;
    private String documentDescription;
	private boolean stampSign;
	private int bankId;
	private String bankAddress;
    private boolean primary;
    /**
     * No builder here writes this field; the with-NDS total from buildBill lands in billSum.
     */
    private double sumWithNDS;


	/**
	 * Creates an instance that carries only a status string; every other field keeps its default.
	 */
	public BillsModelDTO(String status) {
		this.status = status;
	}

	public BillsModelDTO() {
	}

	/**
	 * Passes only the BillInfo inside the get-bill response on to buildBill; the context is not
	 * consulted.
	 */
	public static BillsModelDTO buildBill(Context context, Types.ModelGetBill response) {
		Types.BillInfo billInfo = response.getBill();
		return BillsModelDTO.buildBill(billInfo);
	}

	/**
	 * A saved bill maps exactly like a fetched one.
	 */
	public static BillsModelDTO buildSaveBill(Types.ModelSaveBill response) {
		Types.BillInfo billInfo = response.getBill();
		return BillsModelDTO.buildBill(billInfo);
	}

	/**
	 * Unwraps the draft's BillInfo and maps it through the shared bill mapping.
	 */
	public static BillsModelDTO buildCreateBillDraft(Types.ModelCreateBillDraft response) {
		Types.BillInfo billInfo = response.getBill();
		return BillsModelDTO.buildCreateBillDraft(billInfo);
	}

	/**
	 * Returns at most the first two bills, in response order. A count of 0 gives an empty list and
	 * 1 gives one bill; any larger count gives items 0 and 1 only, so 5 items yield a two-element
	 * list.
	 */
	public static ArrayList<BillsModelDTO> buildBillsSomeList(Context context, Types.ModelGetBills response) {
		ArrayList<BillsModelDTO> result = new ArrayList<>();
		Types.BillInfo billInfo;

		if (response.getItemsCount() == 0) {
			for (int i = 0; i < response.getItemsCount(); i++) {
				billInfo = response.getItemsList().get(i);
				BillsModelDTO billsModelDTO = BillsModelDTO.build(context, billInfo);
				result.add(billsModelDTO);
			}
		} else if (response.getItemsCount() == 1) {
			for (int i = 0; i < response.getItemsCount(); i++) {
				billInfo = response.getItemsList().get(i);
				BillsModelDTO billsModelDTO = BillsModelDTO.build(context, billInfo);
				result.add(billsModelDTO);
			}
		} else {
			// i < 2 caps the result at two entries, while i < getItemsCount still stops early on a
			// shorter list.
			for (int i = 0; i < 2 && i < response.getItemsCount(); i++) {
				billInfo = response.getItemsList().get(i);
				BillsModelDTO billsModelDTO = BillsModelDTO.build(context, billInfo);
				result.add(billsModelDTO);
			}
		}

		return result;
	}

	/**
	 * Converts every item in order; an empty response returns an empty, non-null list.
	 */
	public static ArrayList<BillsModelDTO> buildBillsList(Context context, Types.ModelGetBills response) {
		ArrayList<BillsModelDTO> result = new ArrayList<>();

		for (int i = 0; i < response.getItemsCount(); i++) {
			Types.BillInfo billInfo = response.getItemsList().get(i);
			BillsModelDTO billsModelDTO = BillsModelDTO
					.build(context, billInfo);
			result.add(billsModelDTO);
		}

		return result;
	}

	/**
	 * Returns every bill only when the response's payment status is PaidBills; for any other
	 * status the list is empty even if items were sent.
	 */
	public static ArrayList<BillsModelDTO> buildBillsListSomeItem(Context context, Types.ModelGetBills response) {
		ArrayList<BillsModelDTO> result = new ArrayList<>();

		if (response.getPaymentStatus() == Types.BillListStatus.PaidBills) {
			for (int i = 0; i < response.getItemsCount(); i++) {
				Types.BillInfo billInfo = response.getItemsList().get(i);
				BillsModelDTO billsModelDTO = BillsModelDTO
						.build(context, billInfo);
				result.add(billsModelDTO);
			}
		}

		return result;
	}

	/**
	 * Keeps an account only when getIsDeleted() is false, so the result can be shorter than
	 * getItemsCount; surviving accounts keep the response order.
	 */
	public static ArrayList<BillsModelDTO> buildSettlementAccountsWithBalanceList(Context context, Types.ModelGetSettlementAccounts response) {
		ArrayList<BillsModelDTO> result = new ArrayList<>();

		for (int i = 0; i < response.getItemsCount(); i++) {
			Types.SettlementAccountInfo settlementAccountInfo = response.getItemsList().get(i);

			BillsModelDTO billsModelDTO = BillsModelDTO.buildSettlementAccountsWithBalance(settlementAccountInfo);

			if (settlementAccountInfo.getIsDeleted() == false) {
				result.add(billsModelDTO);
			}
		}

		return result;
	}


	/**
	 * Copies each BillInfo value through its setter and turns billDate, deadTimeForBill and
	 * projectDate into Calendar via DateTimeUtils.buildCalendarFromDateTime. The
	 * settlement-account fields (settlementNumber, bankId, bankAddress, primary) stay at their
	 * defaults.
	 */
	public static BillsModelDTO buildBill(Types.BillInfo billInfo) {
		BillsModelDTO billsModelDTO = new BillsModelDTO();
		billsModelDTO.setId(billInfo.getId());
		billsModelDTO.setContractorId(billInfo.getContractorId());
		billsModelDTO.setContractorName(billInfo.getContractorName());
		billsModelDTO.setProjectId(billInfo.getProjectId());
		billsModelDTO.setProjectName(billInfo.getProjectName());
		billsModelDTO.setProjectNumber(billInfo.getProjectNumber());
		billsModelDTO.setSettlementAccount(billInfo.getSettlementAccount());
		// The bill's own settlement account id goes to billSettlementAccountId, not
		// settlementAccountId, which list builders use for a list entry's id.
		billsModelDTO.setBillSettlementAccountId(billInfo.getSettlementAccountId());
		billsModelDTO.setBillSum(billInfo.getSumWithNDS());
		billsModelDTO.setBillSumNds(billInfo.getSumNDS());
		billsModelDTO.setBillSumWithoutNds(billInfo.getSum());
		billsModelDTO.setBankName(billInfo.getBankName());
		// Stores the list reference exactly as getDocItemsList returns it; this method makes no
		// copy of its own.
		billsModelDTO.setListBillDocItem(billInfo.getDocItemsList());
		billsModelDTO.setNdsMode(billInfo.getNdsMode());
		billsModelDTO.setIsNds(billInfo.getIsNds());
		billsModelDTO.setBillType(billInfo.getType());
		billsModelDTO.setAccountNumber(billInfo.getName());
		billsModelDTO.setBillDate(DateTimeUtils.buildCalendarFromDateTime(billInfo.getBillDate()));
		billsModelDTO.setDeadTimeForBill(DateTimeUtils.buildCalendarFromDateTime(billInfo.getDeadTimeForBill()));
		// Both stamp flags come from the same getUseStampSign value.
		billsModelDTO.setStamkSign(billInfo.getUseStampSign());
		billsModelDTO.setPaymentStatus(billInfo.getPaymentStatus());
		billsModelDTO.setUseStampSign(billInfo.getUseStampSign());
		billsModelDTO.setOnlineGuid(billInfo.getOnlineGuid());
		billsModelDTO.setOnline(billInfo.getIsOnline());
		billsModelDTO.setOnHands(billInfo.getOnHands());
		billsModelDTO.setComment(billInfo.getComment());
		billsModelDTO.setAdditionalInfo(billInfo.getAdditionalInfo());
		billsModelDTO.setDocumentBaseId(billInfo.getDocumentBaseId());
		billsModelDTO.setProjectId(billInfo.getProjectId());
		billsModelDTO.setContractSubject(billInfo.getContractSubject());
		// billStatus gets the same payment status already stored in paymentStatus.
		billsModelDTO.setBillStatus(billInfo.getPaymentStatus());
		// The project date is kept twice, as a Calendar here and as the raw DateTime on the next
		// line.
		billsModelDTO.setProjectDateTime(DateTimeUtils.buildCalendarFromDateTime(billInfo.getProjectDate()));
		billsModelDTO.setProjectDate(billInfo.getProjectDate());
		return billsModelDTO;
	}

	/**
	 * Drafts use the same mapping as ordinary bills, so the two stay in step.
	 */
	public static BillsModelDTO buildCreateBillDraft(Types.BillInfo billInfo) {
		return BillsModelDTO.buildBill(billInfo);
	}

	/**
	 * Entry point for the list builders; it delegates to buildBill(BillInfo) and does not read
	 * ctx.
	 */
	public static BillsModelDTO build(Context ctx, Types.BillInfo billInfo) {
		return BillsModelDTO.buildBill(billInfo);
	}

	/**
	 * Builds a minimal DTO from an operation. Only documentDescription (from
	 * getDestinationDescription) and settlementAccountId, which here carries the operation id, are
	 * written; every other field keeps its default.
	 */
	public static BillsModelDTO buildOperations(Context ctx, Types.OperationInfo operationInfo) {
		BillsModelDTO billsModelDTO = new BillsModelDTO();

		billsModelDTO.setDocumentDescription(operationInfo.getDestinationDescription());
		billsModelDTO.setSettlementAccountId(operationInfo.getId());
		return billsModelDTO;
	}

	/**
	 * Fills only the settlement-account fields; the bank name goes to bankNameSettlementAccounts,
	 * not bankName, and the bill fields keep their defaults.
	 */
	public static BillsModelDTO buildSettlementAccountsWithBalance(Types.SettlementAccountInfo settlementAccountInfo) {
		BillsModelDTO billsModelDTO = new BillsModelDTO();

		billsModelDTO.setSettlementNumber(settlementAccountInfo.getSettlementNumber());
		billsModelDTO.setSettlementAccountId(settlementAccountInfo.getId());
		billsModelDTO.setBankNameSettlementAccounts(settlementAccountInfo.getBankName());
		billsModelDTO.setPrimary(settlementAccountInfo.getIsPrimary());
		billsModelDTO.setBankId(settlementAccountInfo.getBankId());
		billsModelDTO.setBankAddress(settlementAccountInfo.getBankAddress());

		return billsModelDTO;
	}

	public int getContractorId() {
		return contractorId;
	}

	public void setContractorId(int contractorId) {
		this.contractorId = contractorId;
	}

	public String getContractorName() {
		return contractorName;
	}

	public void setContractorName(String contractorName) {
		this.contractorName = contractorName;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

    public int getSettlementAccountId() {
        return settlementAccountId;
    }

    public void setSettlementAccountId(int settlementAccountId) {
        this.settlementAccountId = settlementAccountId;
    }

	/**
	 * The bill's own account id as set by buildBill; a settlement-account list entry reports its
	 * id through getSettlementAccountId instead.
	 */
	public int getBillSettlementAccountId() {
		return billSettlementAccountId;
	}

	public void setBillSettlementAccountId(int billSettlementAccountId) {
		this.billSettlementAccountId = billSettlementAccountId;
	}

    public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public double getBillSum() {
		return billSum;
	}

	public void setBillSum(double billSum) {
		this.billSum = billSum;
	}

	public double getBillSumNds() {
		return billSumNds;
	}

	public void setBillSumNds(double billSumNds) {
		this.billSumNds = billSumNds;
	}

	public double getBillSumWithoutNds() {
		return billSumWithoutNds;
	}

	public void setBillSumWithoutNds(double billSumWithoutNds) {
		this.billSumWithoutNds = billSumWithoutNds;
	}

	public String getAllAccounts() {
		return allAccounts;
	}

	public void setAllAccounts(String allAccounts) {
		this.allAccounts = allAccounts;
	}

	public String getTargetPayment() {
		return targetPayment;
	}

	public void setTargetPayment(String targetPayment) {
		this.targetPayment = targetPayment;
	}

	public Types.BillPaymentStatus getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(Types.BillPaymentStatus billStatus) {
		this.billStatus = billStatus;
	}

	public Calendar getBillDate() {
		return billDate;
	}

	public void setBillDate(Calendar billDate) {
		this.billDate = billDate;
	}

	public Calendar getDeadTimeForBill() {
		return deadTimeForBill;
	}

	public void setDeadTimeForBill(Calendar deadTimeForBill) {
		this.deadTimeForBill = deadTimeForBill;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	public void setProjectNumber(String projectNumber) {
		this.projectNumber = projectNumber;
	}

	public List<Types.DocItem> getListBillDocItem() {
		return listBillDocItem;
	}

	public void setListBillDocItem(List<Types.DocItem> listBillDocItem) {
		this.listBillDocItem = listBillDocItem;
	}

	/**
	 * Never returns null: an unset or null field reads as an empty string, unlike the other String
	 * getters.
	 */
	public String getSettlementAccount() {
		return settlementAccount != null ? settlementAccount : "";
	}

	public void setSettlementAccount(String settlementAccount) {
		this.settlementAccount = settlementAccount;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Types.NdsMode getNdsMode() {
		return ndsMode;
	}

	public void setNdsMode(Types.NdsMode ndsMode) {
		this.ndsMode = ndsMode;
	}

	public String getSettlementNumber() {
		return settlementNumber;
	}

	public void setSettlementNumber(String settlementNumber) {
		this.settlementNumber = settlementNumber;
	}

	public String getBankNameSettlementAccounts() {
		return bankNameSettlementAccounts;
	}

	public void setBankNameSettlementAccounts(String bankNameSettlementAccounts) {
		this.bankNameSettlementAccounts = bankNameSettlementAccounts;
	}

	public Types.BillType getBillType() {
		return billType;
	}

	public void setBillType(Types.BillType billType) {
		this.billType = billType;
	}

	/**
	 * getIsNds/isNds and setIsNds/setNds are two accessor pairs over the one isNds field, so
	 * either pair reads or writes the same value.
	 */
	public boolean getIsNds() {
		return isNds;
	}

	public void setIsNds(boolean isNds) {
		this.isNds = isNds;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isNds() {
		return isNds;
	}

	public void setNds(boolean nds) {
		isNds = nds;
	}

	public Calendar getProjectDateTime() {
		return projectDateTime;
	}

    public Types.DateTime getProjectDate() {
        return projectDate;
    }

    public void setProjectDate(Types.DateTime projectDate) {
        this.projectDate = projectDate;
    }

    public void setProjectDateTime(Calendar projectDateTime) {
		this.projectDateTime = projectDateTime;
	}

	public int getDocumentBaseId() {
		return documentBaseId;
	}

	public void setDocumentBaseId(int documentBaseId) {
		this.documentBaseId = documentBaseId;
	}

	public Types.BillPaymentStatus getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(Types.BillPaymentStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public boolean isUseStampSign() {
		return useStampSign;
	}

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setUseStampSign(boolean useStampSign) {
		this.useStampSign = useStampSign;
	}

	public String getOnlineGuid() {
		return onlineGuid;
	}

	public void setOnlineGuid(String onlineGuid) {
		this.onlineGuid = onlineGuid;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public String getOnHands() {
		return onHands;
	}

	public void setOnHands(String onHands) {
		this.onHands = onHands;
	}

	public String getContractSubject() {
		return contractSubject;
	}

	public void setContractSubject(String contractSubject) {
		this.contractSubject = contractSubject;
	}

	/**
	 * Independent of billSum; buildBill fills billSum, not this field.
	 */
	public double getSumWithNDS() {
		return sumWithNDS;
	}

	public void setSumWithNDS(double sumWithNDS) {
		this.sumWithNDS = sumWithNDS;
	}

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public boolean isStamkSign() {
        return stamkSign;
    }

    public void setStamkSign(boolean stamkSign) {
        this.stamkSign = stamkSign;
    }

    public String getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }

	public boolean isStampSign() {
		return stampSign;
	}

	public void setStampSign(boolean stampSign) {
		this.stampSign = stampSign;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

}
