/*
 * Builds one JAXB context that can bind the generated XML types from six packages: ecc, xades,
 * xmldsig, tslx, tsl and xades141. The only method passes each listed class to
 * JAXBContext.newInstance, which also takes in the classes those types reach through their fields
 * and binding annotations. Each package's ObjectFactory is passed too, so that package's element
 * declarations are known and root elements can be marshalled and unmarshalled. The class keeps no
 * state; the context goes to the caller and is not stored here, so the caller decides whether to
 * reuse it.
 */
import eu.europa.ec.markt.jaxb.xades141.ObjectFactory;
import eu.europa.ec.markt.jaxb.xades141.ValidationDataType;
import eu.europa.ec.markt.tsl.jaxb.ecc.CriteriaListType;
import eu.europa.ec.markt.tsl.jaxb.ecc.KeyUsageBitType;
import eu.europa.ec.markt.tsl.jaxb.ecc.KeyUsageType;
import eu.europa.ec.markt.tsl.jaxb.ecc.PoliciesListType;
import eu.europa.ec.markt.tsl.jaxb.ecc.QualificationElementType;
import eu.europa.ec.markt.tsl.jaxb.ecc.QualificationsType;
import eu.europa.ec.markt.tsl.jaxb.ecc.QualifierType;
import eu.europa.ec.markt.tsl.jaxb.ecc.QualifiersType;
import eu.europa.ec.markt.tsl.jaxb.tsl.AdditionalInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.AdditionalServiceInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.AddressType;
import eu.europa.ec.markt.tsl.jaxb.tsl.DigitalIdentityListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.DigitalIdentityType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ElectronicAddressType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ExtensionType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ExtensionsListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.InternationalNamesType;
import eu.europa.ec.markt.tsl.jaxb.tsl.MultiLangNormStringType;
import eu.europa.ec.markt.tsl.jaxb.tsl.MultiLangStringType;
import eu.europa.ec.markt.tsl.jaxb.tsl.NextUpdateType;
import eu.europa.ec.markt.tsl.jaxb.tsl.NonEmptyMultiLangURIListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.NonEmptyMultiLangURIType;
import eu.europa.ec.markt.tsl.jaxb.tsl.NonEmptyURIListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.OtherTSLPointerType;
import eu.europa.ec.markt.tsl.jaxb.tsl.OtherTSLPointersType;
import eu.europa.ec.markt.tsl.jaxb.tsl.PolicyOrLegalnoticeType;
import eu.europa.ec.markt.tsl.jaxb.tsl.PostalAddressListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.PostalAddressType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ServiceDigitalIdentityListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ServiceHistoryInstanceType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ServiceHistoryType;
import eu.europa.ec.markt.tsl.jaxb.tsl.ServiceSupplyPointsType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSLSchemeInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSPInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSPServiceInformationType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSPServiceType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSPServicesListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TSPType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TrustServiceProviderListType;
import eu.europa.ec.markt.tsl.jaxb.tsl.TrustStatusListType;
import eu.europa.ec.markt.tsl.jaxb.tslx.CertSubjectDNAttributeType;
import eu.europa.ec.markt.tsl.jaxb.tslx.ExtendedKeyUsageType;
import eu.europa.ec.markt.tsl.jaxb.tslx.TakenOverByType;
import eu.europa.ec.markt.tsl.jaxb.xades.AnyType;
import eu.europa.ec.markt.tsl.jaxb.xades.CRLIdentifierType;
import eu.europa.ec.markt.tsl.jaxb.xades.CRLRefType;
import eu.europa.ec.markt.tsl.jaxb.xades.CRLRefsType;
import eu.europa.ec.markt.tsl.jaxb.xades.CRLValuesType;
import eu.europa.ec.markt.tsl.jaxb.xades.CertIDListType;
import eu.europa.ec.markt.tsl.jaxb.xades.CertIDType;
import eu.europa.ec.markt.tsl.jaxb.xades.CertificateValuesType;
import eu.europa.ec.markt.tsl.jaxb.xades.CertifiedRolesListType;
import eu.europa.ec.markt.tsl.jaxb.xades.ClaimedRolesListType;
import eu.europa.ec.markt.tsl.jaxb.xades.CommitmentTypeIndicationType;
import eu.europa.ec.markt.tsl.jaxb.xades.CommitmentTypeQualifiersListType;
import eu.europa.ec.markt.tsl.jaxb.xades.CompleteCertificateRefsType;
import eu.europa.ec.markt.tsl.jaxb.xades.CompleteRevocationRefsType;
import eu.europa.ec.markt.tsl.jaxb.xades.CounterSignatureType;
import eu.europa.ec.markt.tsl.jaxb.xades.DataObjectFormatType;
import eu.europa.ec.markt.tsl.jaxb.xades.DigestAlgAndValueType;
import eu.europa.ec.markt.tsl.jaxb.xades.DocumentationReferencesType;
import eu.europa.ec.markt.tsl.jaxb.xades.EncapsulatedPKIDataType;
import eu.europa.ec.markt.tsl.jaxb.xades.GenericTimeStampType;
import eu.europa.ec.markt.tsl.jaxb.xades.IdentifierType;
import eu.europa.ec.markt.tsl.jaxb.xades.IncludeType;
import eu.europa.ec.markt.tsl.jaxb.xades.IntegerListType;
import eu.europa.ec.markt.tsl.jaxb.xades.NoticeReferenceType;
import eu.europa.ec.markt.tsl.jaxb.xades.OCSPIdentifierType;
import eu.europa.ec.markt.tsl.jaxb.xades.OCSPRefType;
import eu.europa.ec.markt.tsl.jaxb.xades.OCSPRefsType;
import eu.europa.ec.markt.tsl.jaxb.xades.OCSPValuesType;
import eu.europa.ec.markt.tsl.jaxb.xades.ObjectIdentifierType;
import eu.europa.ec.markt.tsl.jaxb.xades.OtherCertStatusRefsType;
import eu.europa.ec.markt.tsl.jaxb.xades.OtherCertStatusValuesType;
import eu.europa.ec.markt.tsl.jaxb.xades.OtherTimeStampType;
import eu.europa.ec.markt.tsl.jaxb.xades.QualifyingPropertiesReferenceType;
import eu.europa.ec.markt.tsl.jaxb.xades.QualifyingPropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.ReferenceInfoType;
import eu.europa.ec.markt.tsl.jaxb.xades.ResponderIDType;
import eu.europa.ec.markt.tsl.jaxb.xades.RevocationValuesType;
import eu.europa.ec.markt.tsl.jaxb.xades.SPUserNoticeType;
import eu.europa.ec.markt.tsl.jaxb.xades.SigPolicyQualifiersListType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignaturePolicyIdType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignaturePolicyIdentifierType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignatureProductionPlaceType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignedDataObjectPropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignedPropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignedSignaturePropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.SignerRoleType;
import eu.europa.ec.markt.tsl.jaxb.xades.UnsignedDataObjectPropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.UnsignedPropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.UnsignedSignaturePropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xades.XAdESTimeStampType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.CanonicalizationMethodType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.DSAKeyValueType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.DigestMethodType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.KeyInfoType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.KeyValueType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.ManifestType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.ObjectType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.PGPDataType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.RSAKeyValueType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.ReferenceType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.RetrievalMethodType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SPKIDataType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignatureMethodType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignaturePropertiesType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignaturePropertyType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignatureType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignatureValueType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.SignedInfoType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.TransformType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.TransformsType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.X509DataType;
import eu.europa.ec.markt.tsl.jaxb.xmldsig.X509IssuerSerialType;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Holds a single static factory method and no fields, so callers use it without creating an
 * instance, and calls share no state with each other.
 */
public class JAXBDebug {

    // The class loader argument is not used; the context is built from the listed bound classes.
    public static JAXBContext createContext(ClassLoader debugClassLoader) throws JAXBException {
        // Two simple names clash across packages, so one of each is written out in full: AnyType
        // is imported from xades and the tsl one is qualified, and ObjectFactory is imported from
        // xades141 while the other five are qualified. Order in the list does not change the
        // resulting context, which is the union of all the classes. A new generated type needs
        // adding here only if no listed class reaches it. newInstance throws JAXBException when
        // the classes cannot be bound together, for example when two of them map to the same XML
        // name, and the method passes that exception on to its caller.
        return JAXBContext.newInstance(
                QualificationsType.class,
                QualificationElementType.class,
                CriteriaListType.class,
                KeyUsageBitType.class,
                QualifierType.class,
                QualifiersType.class,
                KeyUsageType.class,
                PoliciesListType.class,
                AnyType.class,
                SignaturePolicyIdentifierType.class,
                SignedDataObjectPropertiesType.class,
                XAdESTimeStampType.class,
                QualifyingPropertiesReferenceType.class,
                CertificateValuesType.class,
                CompleteCertificateRefsType.class,
                SignedPropertiesType.class,
                CompleteRevocationRefsType.class,
                CertIDListType.class,
                IncludeType.class,
                QualifyingPropertiesType.class,
                DataObjectFormatType.class,
                CounterSignatureType.class,
                EncapsulatedPKIDataType.class,
                SPUserNoticeType.class,
                ReferenceInfoType.class,
                UnsignedDataObjectPropertiesType.class,
                SignatureProductionPlaceType.class,
                ObjectIdentifierType.class,
                SignerRoleType.class,
                RevocationValuesType.class,
                SignedSignaturePropertiesType.class,
                OtherTimeStampType.class,
                UnsignedSignaturePropertiesType.class,
                UnsignedPropertiesType.class,
                CommitmentTypeIndicationType.class,
                IdentifierType.class,
                SignaturePolicyIdType.class,
                CertifiedRolesListType.class,
                DocumentationReferencesType.class,
                GenericTimeStampType.class,
                NoticeReferenceType.class,
                CRLRefsType.class,
                DigestAlgAndValueType.class,
                OCSPValuesType.class,
                CRLRefType.class,
                OCSPRefType.class,
                OtherCertStatusValuesType.class,
                OtherCertStatusRefsType.class,
                CommitmentTypeQualifiersListType.class,
                OCSPIdentifierType.class,
                CertIDType.class,
                CRLIdentifierType.class,
                ResponderIDType.class,
                SigPolicyQualifiersListType.class,
                IntegerListType.class,
                OCSPRefsType.class,
                ClaimedRolesListType.class,
                CRLValuesType.class,
                KeyInfoType.class,
                SignedInfoType.class,
                RetrievalMethodType.class,
                DigestMethodType.class,
                SignatureMethodType.class,
                SPKIDataType.class,
                X509DataType.class,
                PGPDataType.class,
                SignatureType.class,
                DSAKeyValueType.class,
                ManifestType.class,
                SignatureValueType.class,
                TransformsType.class,
                RSAKeyValueType.class,
                TransformType.class,
                SignaturePropertyType.class,
                KeyValueType.class,
                ReferenceType.class,
                CanonicalizationMethodType.class,
                SignaturePropertiesType.class,
                ObjectType.class,
                X509IssuerSerialType.class,
                TakenOverByType.class,
                CertSubjectDNAttributeType.class,
                ExtendedKeyUsageType.class,
                TSPServicesListType.class,
                TSPServiceInformationType.class,
                AdditionalServiceInformationType.class,
                ServiceSupplyPointsType.class,
                ServiceDigitalIdentityListType.class,
                ServiceHistoryInstanceType.class,
                TrustServiceProviderListType.class,
                NextUpdateType.class,
                TSLSchemeInformationType.class,
                ExtensionType.class,
                TrustStatusListType.class,
                AdditionalInformationType.class,
                TSPInformationType.class,
                InternationalNamesType.class,
                ServiceHistoryType.class,
                PostalAddressType.class,
                ElectronicAddressType.class,
                TSPServiceType.class,
                TSPType.class,
                OtherTSLPointerType.class,
                DigitalIdentityListType.class,
                PostalAddressListType.class,
                NonEmptyMultiLangURIListType.class,
                OtherTSLPointersType.class,
                NonEmptyURIListType.class,
                PolicyOrLegalnoticeType.class,
                eu.europa.ec.markt.tsl.jaxb.tsl.AnyType.class,
                ExtensionsListType.class,
                DigitalIdentityType.class,
                NonEmptyMultiLangURIType.class,
                MultiLangNormStringType.class,
                MultiLangStringType.class,
                AddressType.class,
                ValidationDataType.class,
                ObjectFactory.class,
                eu.europa.ec.markt.tsl.jaxb.ecc.ObjectFactory.class,
                eu.europa.ec.markt.tsl.jaxb.tsl.ObjectFactory.class,
                eu.europa.ec.markt.tsl.jaxb.tslx.ObjectFactory.class,
                eu.europa.ec.markt.tsl.jaxb.xades.ObjectFactory.class,
                eu.europa.ec.markt.tsl.jaxb.xmldsig.ObjectFactory.class
        );
    }
}
