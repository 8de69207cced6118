/*
 * Checks how INISAFESign handles configuration and licence input. Each configuration or licence
 * constructor is expected to be refused, with a specific message or error code. A missing file and
 * empty signed data each get their own error code, and the version report names the package. The
 * later tests use TestSupport.configured, which lets init load a fresh, uniquely named properties
 * file before the licence check refuses it, so the loaded properties can still be read. They then
 * check that a changed file is reloaded, and that Android mode bypasses the file cache and
 * silences logging.
 */
package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordara.inisafesign.exception.ClientSignException;
import com.lordara.inisafesign.exception.INISAFESignException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@TempDir
	File dir;

	@Test
	void configurationWithLicenceIsRefusedWithTheBundleMessage() throws Exception {
		// The log file path goes into the configuration, with the logger at DEBUG level, so the
		// test can read back what the refused constructor logged.
		File log = new File(dir, "sign.log");
		String config = TestSupport.config(dir, "inibase.logger.level=DEBUG", "inibase.logger.file=" + log);
		INISAFESignException e = assertThrows(INISAFESignException.class, () -> new INISAFESign(config));
		assertEquals("[Sign_5001] 라이센스 파일 검증에 실패했습니다.", e.getMessage());
		// The same message must appear both in the exception and in the log line, which also
		// carries the ERROR level and the name of the logging class.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("[ERROR] [com.lordara.inisafesign.INISAFESign] [Sign_5001] 라이센스 파일 검증에 실패했습니다."));
	}

	@Test
	void configurationWithoutLicencePathIsRefusedWithSign5000() throws Exception {
		File config = new File(dir, "NoLicence.properties");
		// The file has no LicenseKeyPath entry, so the refusal is Sign_5000 and its message ends
		// with LicenseKeyPath=null, rather than the Sign_5001 failed-check message.
		Files.write(config.toPath(), "LogMsgLanguage=KO\n".getBytes());
		INISAFESignException e = assertThrows(INISAFESignException.class, () -> new INISAFESign(config.getPath()));
		assertEquals("[Sign_5000] 라이센스 파일이 존재하지 않습니다. 해당 경로의 파일 존재 여부를 확인해주세요. LicenseKeyPath=null", e.getMessage());
	}

	@Test
	void missingConfigurationAndEmptySignedDataGiveTheirCodes() throws Exception {
		// A configuration path that does not exist gives error code SE_1101. The signed-data
		// constructors, given an empty string or an empty array, give SE_1601 as a
		// ClientSignException.
		INISAFESignException missing = assertThrows(INISAFESignException.class, () -> new INISAFESign(new File(dir, "missing.properties").getPath()));
		assertEquals("SE_1101", missing.getErrorCode());

		String config = TestSupport.config(dir);
		assertEquals("SE_1601", assertThrows(ClientSignException.class, () -> new INISAFESign("", config)).getErrorCode());
		assertEquals("SE_1601", assertThrows(ClientSignException.class, () -> new INISAFESign(new byte[0], config)).getErrorCode());
	}

	@Test
	void licencePathAndStreamConstructorsAreRefused() {
		// Unlike the configuration constructor, the licence-path constructor's message carries no
		// bracketed code prefix.
		assertEquals("라이센스 파일 검증에 실패했습니다.",
				assertThrows(INISAFESignException.class, () -> new INISAFESign(new File(dir, "x.lic").getPath(), true)).getMessage());
		assertThrows(INISAFESignException.class, () -> new INISAFESign(new ByteArrayInputStream("licence".getBytes()), false));
	}

	@Test
	void versionReportNamesTheProduct() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer so the report printed by versionInfo can be
		// searched; the finally block restores it even if versionInfo throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			INISAFESign.versionInfo();
		} finally {
			System.setOut(out);
		}
		String report = buffer.toString("UTF-8");
		assertTrue(report.contains("Package Name : LORDARA INISAFESign Standard SERVER-SDK"));
		assertTrue(report.contains("Version Info : 4.2.24 release"));
	}

	@Test
	void getPropertiesReloadsAChangedFile() throws Exception {
		INISAFESign sign = TestSupport.configured(dir, "inisafesign.certificate.rfc3280Mode=false");
		assertFalse(sign.isCertPathVerify());

		// TestSupport.config names its files INISAFESign-N.properties in this temp directory, and
		// only one was written here, so the first match is the file this object loaded.
		File config = dir.listFiles((d, name) -> name.startsWith("INISAFESign-"))[0];
		FileOutputStream out = new FileOutputStream(config, true);
		out.write("\ninisafesign.certificate.rfc3280Mode=true\n".getBytes());
		out.close();
		// The modification time is pushed five seconds ahead so the file counts as changed even if
		// the append lands within the same timestamp tick. The next property read is then expected
		// to pick up the appended rfc3280Mode=true.
		config.setLastModified(System.currentTimeMillis() + 5000);

		assertTrue(sign.isCertPathVerify());
		assertEquals("true", sign.getProperties().getProperty("inisafesign.certificate.rfc3280Mode"));
	}

	@Test
	void androidModeSkipsTheFileCacheAndAndroidLogIsSilent() throws Exception {
		File log = new File(dir, "android.log");
		INISAFESign sign = TestSupport.configured(dir, "inibase.logger.file=" + log);
		// The check on a brand-new INISAFESign shows that these flags act on shared state, not
		// just on this object. The finally block clears them so later tests get the normal file
		// cache and logging.
		sign.setAndroid(true);
		sign.setAndroidLog(true);
		try {
			assertTrue(new INISAFESign().getProperties().isEmpty());
			INISAFESign.log("e", "hidden message");
		} finally {
			sign.setAndroid(false);
			sign.setAndroidLog(false);
		}
		// Once the flags are cleared, the same static log call writes to the configured log file
		// with level and class name.
		INISAFESign.log("e", "shown message");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertFalse(text.contains("hidden message"));
		assertTrue(text.contains("[ERROR] [com.lordara.inisafesign.INISAFESign] shown message"));
	}
}
