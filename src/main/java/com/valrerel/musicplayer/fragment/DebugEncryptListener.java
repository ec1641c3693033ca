/*
 * Debug action that fills two key text fields on the debug screen. The key text typed into
 * aesKeyPreference is parsed with CryptoUtils.parseKey and used to decrypt a fixed built-in text,
 * and the result goes into the rsaPrivateKeyPreference field. A second fixed text is then written
 * into rsaPublicKeyPreference. If parsing or decrypting fails, the private key field shows "error"
 * instead. The click is not consumed.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class DebugEncryptListener implements Preference.OnPreferenceClickListener {
    public final DebugFragment fragment;

    public DebugEncryptListener(DebugFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DebugFragment f = this.fragment;
        try {
            // The AES key text is trimmed, decoded and passed with the fixed blob to
            // CryptoUtils.decrypt. A null key text throws here and lands in the catch.
            f.rsaPrivateKeyPreference.setText(CryptoUtils.decrypt(CryptoUtils.parseKey(f.aesKeyPreference.getText().trim()),    
                    "yBQtQmxlTfGyYEPLEieXVIHQWdPx1oXp3fo0PQzg/GeEpISTnuSCEu1NYvJZfkNpkrHew2g/nfuU\nCNpXlbp4srQ53H1Og7zVQDAcdSEBoVgK2ldQENoObs2KXNGmORgkNyEweFNqqR0zODcqZMGlqP1j\nI6ph97qIVcDa52glpq60XZYdBO1A+iMKv4OofDTOs6KSPO856ZgMeSCcQ0n4dFTrh1/+WaQqYbqI\nJ6nXewn7QRYLVzudKeFY3nyF6nDnZFVsEBof+dWYZdNEX9XL8/hjagHxLlGH7hVLqYRyzgPg0T3Y\nGwga2rEsyMiTwPTQ31vED54I/wUzP8+VReDRwzPRY9pSiDi/H2fucBhiIQZahquvM1XQw7Ns+9li\nXKZ1ohD6XQ8hrJLL6ADykeETBaBnHb5QUcpciYzrOtMHOW4S2/RyccKFdoCksNPN5O1ulIsY+5Qu\n52QUoS2xFyKbY0nIT+Gm2Rz8DjILzu7G7g3762XLTfzULMuosrxpq4xNU551FPcTaoOrtFbqBtzc\nVrc+cbjGzgzuNTbjKKKr+kj7W9Nt+KM2atOx6ueW6LOzbRjeKlpz0CLp+rdYRaTLOIrcvCQljI3d\nAS6y70B1nRFZuuLD7ARmIVWhh3wM8/OdBaxsV1nQWsiK22zeTG3Ov2EXAmc/Y6UcwCTCs5BQecdq\nu0MytUrEOjKq7WnNRsor4CPNx0Lhyzs2cZ8LBTQc5Xons9WiuqPC0fcu9Td/+JHiNq9F57rSok78\n2M9As9kW3K3H1Xuce9dM0/OknFDsDa6VU2AEBodccqdSYwqHoOjrTqkOPVFRyGFL+7SOAOmjQwg8\nLjrrFy7HaMYryWG0/Ct74yK3KUfK3+l+eCw+15nSftmK7MHxFl3kkg09DYXAhWds5KS4rgtYByVN\ndr6D839ENbeVWF3zRFa3kIVtmicU0OG7nr+QBEvbR+D6JBRfoCLzY2lSG+jRsJ0R8iHelgJu+yV2\nbfZ0nE8Up6z3mRdFYpp8njYE9A6KpDL7HOGEfqZHDBv5L+2ybpC3daWiH4Pcea+A1an/TWI9ieBp\nR48PFIWKNVbjeAyKp0MMTLbejgaemTiHahb3nQx3drFHm8TweJvktav77eXOCB9wVdU="));
            // This runs only after decrypt has returned. When decryption throws, the public key
            // field keeps its old text while the private key field shows "error".
            f.rsaPublicKeyPreference.setText("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDwCx7YPQoU89XcpD2GAwMM6CHU\nVrsefOEcTCebeILXUlhgIf9HGRD0JVN79egEflWVhfT65L/hmZ12k0dSiyB16n5k\nbBpHYkI0ia37gIWOgiq/eQIJ+zS3mMF0mtr4tGYbj2kivEpqhYcHevSsBkTSvdf5\n0dUxWosUV9ZazQbQxwIDAQAB");
        } catch (Exception e) {
            // Any exception from reading, parsing or decrypting ends here. The stack trace is
            // printed, and the user sees only the literal text "error".
            e.printStackTrace();
            f.rsaPrivateKeyPreference.setText("error");
        }
        return false;
    }
}
