package com.brivavex.boss.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.brivavex.boss.authorize.model.Passport;

/**
 * Stand-in for the account service client: passports are read from a local list file
 * ({@code passportFile}), one {@code username,yyyy-MM-dd HH:mm:ss} (creation time) a line.
 */
public class BossClientService {

	private String passportFile;

	/**
	 * The user's passport; null for a user the list doesn't hold.
	 */
	public Passport getPassport(String username) throws IOException, ParseException {
		for (String line : Files.readAllLines(new File(passportFile).toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(",", 2);
			if (f.length == 2 && f[0].trim().equals(username)) {
				Passport p = new Passport();
				p.setUsername(username);
				p.setCreatedate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(f[1].trim()));
				return p;
			}
		}
		return null;
	}

	public String getPassportFile() {
		return passportFile;
	}

	public void setPassportFile(String passportFile) {
		this.passportFile = passportFile;
	}
}
