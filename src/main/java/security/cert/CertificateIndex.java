/*
 * Groups trusted certificates by subject name, keeping insertion order and dropping equal
 * duplicates. findTrustedIssuer looks up candidates by the certificate's issuer name, then checks
 * signatures. It returns the first candidate, in insertion order, whose public key verifies the
 * certificate, or null.
 */
package security.cert;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements CertificateLookup {
	public final LinkedHashMap certsBySubject = new LinkedHashMap();

	public CertificateIndex(X509Certificate... trustedCertificates) {
		for (X509Certificate certificate : trustedCertificates) {
			X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
			Set certsForSubject = (Set) certsBySubject.get(subjectX500Principal);
			if (certsForSubject == null) {
				certsForSubject = new LinkedHashSet(1);
				certsBySubject.put(subjectX500Principal, certsForSubject);
			}
			certsForSubject.add(certificate);
		}
	}

	@Override
	public final X509Certificate findTrustedIssuer(X509Certificate certificate) {
		Object next;
		// If no trusted certificate has a subject equal to the issuer name, the result is null and
		// no signature is checked.
		Set set = (Set) certsBySubject.get(certificate.getIssuerX500Principal());
		if (set == null) {
			return null;
		}

		Iterator it = set.iterator();
		do {
			if (!it.hasNext()) {
				return null;
			}
			next = it.next();
			PublicKey publicKey = ((X509Certificate) next).getPublicKey();
			try {
				// Any exception from verify, such as a wrong key or a bad signature, moves on to
				// the next candidate.
				certificate.verify(publicKey);
				return (X509Certificate) next;
			}catch (Exception e){}
		}while (true);
	}

	@Override public final int hashCode() {
		return certsBySubject.hashCode();
	}

	@Override public final boolean equals(Object object) {
		// Two indexes are equal when their subject-to-set maps are equal, whatever order the
		// entries were added in.
		return object == this || (object instanceof CertificateIndex && ((CertificateIndex) object).certsBySubject.equals(certsBySubject));
	}
}
