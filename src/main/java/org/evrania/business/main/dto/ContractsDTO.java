/*
 * Turns project records from a project-list response into contract entries holding id, number,
 * name and contract date. buildContractsList maps each item with buildContracts in response order,
 * and an empty response gives an empty list.
 */
package org.evrania.business.main.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

public class ContractsDTO implements Serializable {

	/**
	 * Holds the id from ProjectInfo.getId().
	 */
	private int id;
	/**
	 * Filled from ProjectInfo.getNumber().
	 */
	private String projectNumberContract;
	private String contractName;
	/**
	 * Converted from the project's contract DateTime by DateTimeUtils.buildCalendarFromDateTime,
	 * so how a missing date appears is up to that utility.
	 */
	private Calendar contractDate;

	public static ArrayList<ContractsDTO> buildContractsList(Types.ModelGetProjectsList response) {
		ArrayList<ContractsDTO> result = new ArrayList<>();
		ContractsDTO contractsDTO;
		Types.ProjectInfo projectInfo;

		for (int i = 0; i < response.getItemsCount(); i++) {
			projectInfo = response.getItemsList().get(i);
			contractsDTO = ContractsDTO.buildContracts(projectInfo);
			result.add(contractsDTO);
		}

		return result;
	}

	/**
	 * The contract name is taken from the project's getName.
	 */
	public static ContractsDTO buildContracts(Types.ProjectInfo projectInfo) {
		ContractsDTO contractsDTO = new ContractsDTO();
		contractsDTO.setProjectNumberContract(projectInfo.getNumber());
		contractsDTO.setContractDate(DateTimeUtils.buildCalendarFromDateTime(projectInfo.getContractDate()));
		contractsDTO.setContractName(projectInfo.getName());
		contractsDTO.setId(projectInfo.getId());
		return contractsDTO;
	}

	public String getProjectNumberContract() {
		return projectNumberContract;
	}

	public void setProjectNumberContract(String projectNumberContract) {
		this.projectNumberContract = projectNumberContract;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public Calendar getContractDate() {
		return contractDate;
	}

	public void setContractDate(Calendar contractDate) {
		this.contractDate = contractDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
