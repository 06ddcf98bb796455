/*
 * Declares getdata, building an object list from a DAO, optionally from given DTOs.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.List;

public interface DTOAssembler<dto> {

	public List<Object> getdata(DataAccessObjectI dao, List<dto> dtos);
	
	public List<Object> getdata(DataAccessObjectI dao);
}
