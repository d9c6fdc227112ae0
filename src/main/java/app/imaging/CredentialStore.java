/*
 * Stores per-login passwords as AccountManager accounts whose type is the app's package name, and
 * separately encrypts and decrypts strings with AES in CBC mode using a key made from a password.
 * findAccount links the save and load paths by matching account names, and every account method
 * works only on accounts of this package's type. encrypt returns the Base64 ciphertext together
 * with the Base64 IV that the cipher generated, and decrypt needs both of them back along with the
 * same password. Both crypto paths turn the password into a key through padKey and then makeKey,
 * so equal passwords produce equal keys.
 */
package app.imaging;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CredentialStore {

    @Nullable
    private static Account findAccount(@NonNull Context ctx, @NonNull String login) {
        String packageName = ctx.getPackageName();
        AccountManager accountManager = AccountManager.get(ctx);
        Account[] accounts = accountManager.getAccountsByType(packageName);

        for (Account account : accounts) {
            if (GeneralUtils.equalsNullSafe(account.name, login)) {
                return account;
            }
        }

        return null;
    }

    @NonNull
    public static Pair<String, String> encrypt(@NonNull String plainText, @NonNull String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Encrypt and decrypt pad the password in the same way, so the same password yields the
        // same key bytes on both sides.
        String pwd = padKey(password);

        Key key = makeKey(pwd);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        // No IV is passed, so the cipher chooses its own IV for encryption; it is read back after
        // doFinal and has to be stored with the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // iV receives the ciphertext of the UTF-8 bytes; PKCS5 padding rounds it up to the next
        // 16-byte block, so a 20-byte text gives 32 bytes.
        byte[] iV = cipher.doFinal(plainText.getBytes("utf-8"));

        byte[] iVBlock = cipher.getIV();

        // The first element is the Base64 ciphertext and the second is the Base64 IV; DEFAULT
        // encoding may insert line breaks, which Base64.decode in decrypt accepts.
        return new Pair<String, String>(
                Base64.encodeToString(iV, Base64.DEFAULT),
                Base64.encodeToString(iVBlock, Base64.DEFAULT));
    }

    @NonNull
    public static String decrypt(@NonNull String base64EncryptedString, @NonNull String password, @NonNull String base64IVBlock) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String pwd = padKey(password);

        Key key = makeKey(pwd);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        // The IV must be the exact second element that encrypt returned; a wrong IV garbles the
        // first decrypted block.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(base64IVBlock, Base64.DEFAULT)));

        byte[] decryptedText = cipher.doFinal(Base64.decode(base64EncryptedString, Base64.DEFAULT));
        return new String(decryptedText, "utf-8");
    }

    private static Key makeKey(@NonNull String aesKey) {
        // Uses the padded string's bytes in the platform default charset as key material; 32
        // one-byte characters give a 256-bit AES key.
        return new SecretKeySpec(aesKey.getBytes(), "AES/CBC/PKCS5PADDING");
    }

    /**
     * Clears the stored password of every account of this package's type but keeps the accounts,
     * so findAccount still finds them and loadPassword then returns null; any failure is printed
     * and ignored.
     */
    public static void clearPasswords(@NonNull Context ctx) {
        String packageName = ctx.getPackageName();

        AccountManager am = AccountManager.get(ctx);

        try {
            Account[] accounts = am.getAccountsByType(packageName);
            for (Account account : accounts) {
                am.clearPassword(account);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void savePassword(@NonNull Context ctx,
                                    @NonNull String login,
                                    @NonNull String password) {
        String packageName = ctx.getPackageName();

        AccountManager am = AccountManager.get(ctx);

        Account account = findAccount(ctx, login);

        // On the first save for a login the account is created with the password and no extra
        // data; later saves for the same login overwrite the password on the existing account.
        if (account == null) {
            account = new Account(login, packageName);
            am.addAccountExplicitly(account, password, null);
        }
        else {
            am.setPassword(account, password);
        }
    }

    @Nullable
    public static String loadPassword(@NonNull Context ctx, @NonNull String login) {
        AccountManager am = AccountManager.get(ctx);
        try {
            Account account = findAccount(ctx, login);
            if (account != null) {
                String password = am.getPassword(account);
                // An empty stored password counts as none, so callers get either a non-empty
                // password or null, and they also get null when the lookup throws.
                if (!GeneralUtils.isEmpty(password)) {
                    return password;
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return  null;
    }

    // Repeats the key until it is exactly 32 characters long; an empty key becomes 32 spaces.
    @NonNull
    private static String padKey(@NonNull String key) {
        final int AES_KEY_SIZE = 32;

        StringBuilder sb = new StringBuilder();

        if (key.length() == 0) {
            for (int i = 0; i < AES_KEY_SIZE; i++) {
                sb.append(" ");
            }
        }
        else {
            int pos = 0;
            int lengthToAdd = key.length();

            while (pos < AES_KEY_SIZE) {

                // For key "abcde", six full copies reach pos 30, then toAdd = min(5, 2) = 2
                // appends "ab", giving 32; a 40-character key adds only its first 32 characters in
                // a single pass.
                int toAdd = Math.min(lengthToAdd, AES_KEY_SIZE - pos);

                sb.append(key.substring(0, toAdd));

                pos += toAdd;
            }
        }

        return sb.toString();
    }
}
