/*
 * Runs an XSD schema check as one workflow action step. It reads the action's parameters, picks
 * one of two injected validators and turns each known validation exception into a named result
 * outcome. The xsdCheckNeeded, vpEnvelopeNeeded and bodyCheckNeeded flags default to true and are
 * turned off only by a value equal to "false" in any letter case. experimentalXsdCheck defaults to
 * false and is turned on only by "true". The validator for the branch taken must be set through
 * its setter before runAkcio is called.
 */
package vpop.kkk.kozvetito.workflow.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.WorkflowAkcioDTO;
import vpop.kkk.kozvetito.dto.WorkflowAkcioParamDTO;
import vpop.kkk.kozvetito.xml.InvalidMessageException;
import vpop.kkk.kozvetito.xml.ParsingContext;
import vpop.kkk.kozvetito.xml.SchemaNotFoundException;
import vpop.kkk.kozvetito.xml.WrongSchemaException;
import vpop.kkk.kozvetito.xml.XSDValidationMessageProcessorImpl;
import vpop.kkk.kozvetito.xml.xsd.XSDValidationManager;

/**
 * XSD semaellenorzo AkcioRunner.
 *
 */
public class XSDValidationAkcioRunner implements AkcioRunner {
	private static final Log log = LogFactory.getLog(XSDValidationAkcioRunner.class); 

	/**
	 * Names of the optional parameters looked up on the action on every run; a missing parameter
	 * or a null value keeps the default.
	 */
	public static final String XSDCHECK_NEEDED_PARAM = "xsdCheckNeeded";
	public static final String VPENVELOPE_NEEDED_PARAM = "vpEnvelopeNeeded";
	public static final String EXPERIMENTAL_XSD_CHECK_PARAM = "experimentalXsdCheck";
	public static final String BODYCHECK_NEEDED_PARAM = "bodyCheckNeeded";
	
	private XSDValidationMessageProcessorImpl xsdChecker;
	private XSDValidationManager xsdValidationManager;
	
	/**
	 * Nothing is cached here, so parameter changes on the action take effect on the next runAkcio
	 * call.
	 */
	public void init(WorkflowAkcioDTO akcio) {
		//do nothing
	}

	public AkcioRunnerResult runAkcio(WorkflowAkcioDTO akcio,
			WorkflowContext workflowContext) {
		boolean xsdCheckNeeded = true;
		boolean envelopeNeeded = true;
		boolean bodyCheckNeeded = true;		
 		
		try {
			//Has parameter or not?
			WorkflowAkcioParamDTO xsdChkNP = akcio.getParameter(XSDCHECK_NEEDED_PARAM);
			if (xsdChkNP!=null) {
				String xsdChk = xsdChkNP.getErtek();
				if (xsdChk!=null && "false".equals(xsdChk.toLowerCase())) {
					xsdCheckNeeded = false;
				}
			}
			
			//No check needed, finish task here
			if (!xsdCheckNeeded) {
				// With the check switched off, the step succeeds without reading the other
				// parameters or touching the parsing context.
				return new AkcioRunnerResult("Siker");
			}

			//Has parameter or not?
			WorkflowAkcioParamDTO vpEnvNP = akcio.getParameter(VPENVELOPE_NEEDED_PARAM);
			if (vpEnvNP!=null) {
				String vpEnv = vpEnvNP.getErtek();
				if (vpEnv!=null && "false".equals(vpEnv.toLowerCase())) {
					envelopeNeeded = false;
				}
			}
			
			//True or not? (alapertelemezetten FALSE)
			boolean experimental = false;
			WorkflowAkcioParamDTO experimentalP = akcio.getParameter(EXPERIMENTAL_XSD_CHECK_PARAM);
			if (experimentalP!=null) {
				String exp = experimentalP.getErtek();
				if (exp!=null && "true".equals(exp.toLowerCase())) {
					experimental = true;
				}
			}

			//Has parameter or not?
			WorkflowAkcioParamDTO bodyChNP = akcio.getParameter(BODYCHECK_NEEDED_PARAM);
			if (bodyChNP!=null) {
				String bcheck = bodyChNP.getErtek();
				if (bcheck!=null && "false".equals(bcheck.toLowerCase())) {
					bodyCheckNeeded = false;
				}
			}
			
			ParsingContext pcontext = workflowContext.getParsingContext();
			
			// The default checker receives only the envelope flag, so bodyCheckNeeded has an
			// effect only on the experimental XSDValidationManager path.
			if (!experimental) {
				getXsdChecker().processMessage(pcontext, envelopeNeeded);
			} else {
				getXsdValidationManager().processMessage(pcontext, envelopeNeeded, bodyCheckNeeded);
			}
			
			return new AkcioRunnerResult("Siker");			
		} catch (InvalidMessageException imEx) {
			// Each known exception maps to its own outcome name and message key. The exception
			// object is attached only when it has a cause, so a cause-less InvalidMessageException
			// yields a result carrying just its message.
			return new AkcioRunnerResult("HibasUzenet",
					"schema_check.schema_error",
					imEx.getMessage(),
					imEx.getCause()!=null ? imEx : null);				
		} catch (SchemaNotFoundException imEx) {
			return new AkcioRunnerResult("NincsSema",
					"schema_check.schema_not_found",
					imEx.getMessage(),
					imEx.getCause()!=null ? imEx : null);				
		} catch (WrongSchemaException imEx) {
			return new AkcioRunnerResult("HibasSema",
					"schema_check.wrong_schema",
					imEx.getMessage(),
					imEx.getCause()!=null ? imEx : null);				
		} catch (Throwable t) {
			// Any other failure is rethrown unchecked, including the NullPointerException raised
			// when the validator for the chosen branch was never set.
			throw new RuntimeException(t);
		}
	}

	public void setXsdChecker(XSDValidationMessageProcessorImpl xsdChecker) {
		this.xsdChecker = xsdChecker;
	}

	/**
	 * @return the xsdChecker
	 */
	public XSDValidationMessageProcessorImpl getXsdChecker() {
		return xsdChecker;
	}

	public void setXsdValidationManager(XSDValidationManager xsdValidationManager) {
		this.xsdValidationManager = xsdValidationManager;
	}

	/**
	 * @return the xsdValidationManager
	 */
	public XSDValidationManager getXsdValidationManager() {
		return xsdValidationManager;
	}

}
