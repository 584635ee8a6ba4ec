package com.torvirix.delta.model.action;

/**
 * This classes holds information about actions's types and results
 *
 */
public final class ActionStatus {
	/**
	 * This defines types of actions.
	 * 
	 * @see com.torvirix.delta.model.action.AbstractServerAction
	 *
	 *
	 */
	public enum TYPE{ ACTION,LOGIN, TRIGGER};
	/**
	 * This defines possible results of actions.
	 *
	 */
	public enum RESULT{ 
		NETWORK(TYPE.ACTION),UNKNOWN(TYPE.ACTION),
		OK(TYPE.ACTION),LOGIN(TYPE.ACTION),WRONG_FORMAT(TYPE.ACTION),
		UNKNOWN_EMAIL(TYPE.ACTION),SYSTEM(TYPE.ACTION),EMAIL(TYPE.ACTION),NOT_FOUND(TYPE.ACTION),JSON(TYPE.ACTION),PASSWORD(TYPE.ACTION),EMAIL_SEND(TYPE.ACTION),
		UNKNOWN_RADIATOR(TYPE.ACTION),RADIATOR_ALREADY_LINKED(TYPE.ACTION),
		/**
		 * Results starting with T are tagged TRIGGER; all others start as ACTION.
		 */
		TDENIED(TYPE.TRIGGER),TNOEQU(TYPE.TRIGGER),TNOACTIVE(TYPE.TRIGGER),TTIMEOUT(TYPE.TRIGGER),TREADING(TYPE.TRIGGER);
		/**
		 * Enum constants are single shared instances, so setType changes the type for every user
		 * of that constant.
		 */
		private TYPE actionType;

		/**
		 * Constructor
		 * @param type Sets the RESULT's actionType 
		 */
		RESULT(TYPE type) {
			this.actionType = type;
		}

		/**
		 * Getter
		 * @return the RESULT's actionType
		 */
		public TYPE type() {return actionType; }

		/**
		 * Setter
		 * @param type the RESULT's actionType
		 */
		public void setType(TYPE type) {this.actionType = type;}
	};

}
