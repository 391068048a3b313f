/*
 * Runs one check as ask, then verify, then act. An answer that allows and passes verify sets the
 * static allowed flag, which hideUpgradeItem reads later; this class only ever sets it to true.
 * Any other outcome starts AndroGETService with the "ka" action. A key that can't be built makes
 * check throw InvalidKeyException instead of refusing.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.actionbarsherlock.view.Menu;
import com.weltavio.androget.AndroGETService;
import com.weltavio.gandrogetpro.R;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the store's licence server whether this package is licensed. A refusal sends the service
 * the "ka" action, which closes the app; an allowing answer counts only once its signature is
 * verified with the public key in R.string.amk.
 */
public class LicenseManager {
	/** The store this build is for. */
	public static StoreType store = StoreType.GOOG;

	/** Set once an answer that allows has been verified. */
	static boolean allowed = false;

	final Context context;

	public LicenseManager(Context context) {
		this.context = context;
	}

	public void check() throws InvalidKeyException {
		LicenseServer.Answer answer = LicenseServer.ask(this.context.getPackageName());
		// Because && short-circuits, verify runs only for an answer that says allowed.
		if (answer.allowed && verify(answer.signedData, answer.signature))
			allowed = true;
		else
			this.context.startService(new Intent(this.context, AndroGETService.class).setAction("ka"));
	}

	private boolean verify(String signedData, String signature) throws InvalidKeyException {
		PublicKey key;
		try {
			// Any failure to decode the resource or build an RSA key from it becomes
			// InvalidKeyException, which propagates out of check.
			byte[] encoded = Base64.decode(this.context.getString(R.string.amk), Base64.DEFAULT);
			key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			throw new InvalidKeyException("The licence key can't be read");
		}
		try {
			// SHA1withRSA over the UTF-8 bytes of signedData against the Base64-decoded signature;
			// an InvalidKeyException is rethrown, and any other failure, such as a badly encoded
			// signature, counts as not verified.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (InvalidKeyException e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The Upgrade item is hidden only when the licence was allowed.
	 */
	public void hideUpgradeItem(Menu menu) {
		if (allowed)
			menu.findItem(R.id.mnu_upgrade).setVisible(false);
	}
}
