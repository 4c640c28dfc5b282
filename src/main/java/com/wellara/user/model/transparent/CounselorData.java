/*
 * A private user id, sex code and nickname; the class declares no accessors.
 */
package com.wellara.user.model.transparent;

public class CounselorData {
	private Integer userid;

	private Integer sex;

	private String nickname;
}
