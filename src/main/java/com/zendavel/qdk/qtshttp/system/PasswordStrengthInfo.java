/*
 * Holds three independent password-policy flags, each false until its setter turns it on; nothing
 * here checks a password, so whatever fills these flags decides what they report.
 */
package com.zendavel.qdk.qtshttp.system;

public class PasswordStrengthInfo {
	/**
	 * A new instance reports every criterion as off until it is populated.
	 */
	private boolean criteriaLeastThreeOfFollowingPattern = false;
	private boolean criteriaRepeatedThreeOrMoreCharacters = false;
	private boolean criteriaNotMatchUsernameOrReversed = false;

	public boolean isCriteriaLeastThreeOfFollowingPattern() {
		return criteriaLeastThreeOfFollowingPattern;
	}

	public void setCriteriaLeastThreeOfFollowingPattern(boolean criteriaLeastThreeOfFollowingPattern) {
		this.criteriaLeastThreeOfFollowingPattern = criteriaLeastThreeOfFollowingPattern;
	}

	public boolean isCriteriaRepeatedThreeOrMoreCharacters() {
		return criteriaRepeatedThreeOrMoreCharacters;
	}

	public void setCriteriaRepeatedThreeOrMoreCharacters(boolean criteriaRepeatedThreeOrMoreCharacters) {
		this.criteriaRepeatedThreeOrMoreCharacters = criteriaRepeatedThreeOrMoreCharacters;
	}

	public boolean isCriteriaNotMatchUsernameOrReversed() {
		return criteriaNotMatchUsernameOrReversed;
	}

	public void setCriteriaNotMatchUsernameOrReversed(boolean criteriaNotMatchUsernameOrReversed) {
		this.criteriaNotMatchUsernameOrReversed = criteriaNotMatchUsernameOrReversed;
	}
}
