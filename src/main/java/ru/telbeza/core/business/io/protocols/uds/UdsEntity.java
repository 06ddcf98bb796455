package ru.telbeza.core.business.io.protocols.uds;

/**
 * Пара имен сущности: имя UDS и, при наличии, соответствующее ему имя TANGO.
 */
public class UdsEntity {

	private static final int HASH_CODE_CONSTANT = 31;

	/**
	 * Создание сущности по ее строковому представлению
	 * 
	 * @param stringification
	 */
	public static UdsEntity newFromStringification(String stringification) {
		// The text is split on "-", so a UDS name that itself contains "-" is not recovered as
		// written. Any parts after the second are dropped.
		String[] names = stringification.split("-");

		return names.length == 1 ? new UdsEntity(names[0]) : new UdsEntity(names[0], names[1]);

	}

	/**
	 * Сущность без TANGO-имени
	 * 
	 * @param udsName
	 */
	UdsEntity(String udsName) {
		udsName_ = udsName;
		tangoName_ = null;
	}

	/**
	 * 
	 * @param udsName
	 *            Имя UDS
	 * @param tangoName
	 *            Имя UDS-TANGO
	 */
	public UdsEntity(String udsName, String tangoName) {
		udsName_ = udsName;
		tangoName_ = tangoName;
	}

	/**
	 * Имя по UDS
	 */
	public String getUdsName() {
		return udsName_;
	}

	/**
	 * Имя по UDS-TANGO
	 */
	public String getTangoName() {
		return tangoName_;
	}

	@Override
	public String toString() {
		// This is the inverse of newFromStringification: the two names are joined with "-", and
		// only the UDS name is written when there is no TANGO name.
		return tangoName_ == null ? udsName_ : udsName_ + "-" + tangoName_;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		UdsEntity udsEntity = (UdsEntity) o;

		// A null TANGO name equals only another null TANGO name. udsName_ is assumed to be
		// non-null.
		if (tangoName_ != null ? !tangoName_.equals(udsEntity.tangoName_) : udsEntity.tangoName_ != null) {
			return false;
		}
		return udsName_.equals(udsEntity.udsName_);

	}

	@Override
	public int hashCode() {
		int result = udsName_.hashCode();
		result = HASH_CODE_CONSTANT * result + (tangoName_ != null ? tangoName_.hashCode() : 0);
		return result;
	}

	private final String udsName_;

	private final String tangoName_;

}
