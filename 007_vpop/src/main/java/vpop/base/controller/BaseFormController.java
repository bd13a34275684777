/*
 * Base Spring form controller whose request binding turns text fields into java.util.Date values
 * using an injected SimpleDateFormat. It also holds an injected LockLogic that subclasses reach
 * through the getter. The container must set the format through its setter before the first
 * request, because initBinder reads it on every bind.
 */
package vpop.base.controller;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.mvc.SimpleFormController;

import vpop.base.logic.LockLogic;

public class BaseFormController extends SimpleFormController {

    private SimpleDateFormat dateTimeFormat;
    private LockLogic lockLogic;

    protected void initBinder(HttpServletRequest request,
            ServletRequestDataBinder binder) throws Exception {
        // Each request binds with its own copy: a SimpleDateFormat must not be shared by threads.
        SimpleDateFormat format = dateTimeFormat == null ? null : (SimpleDateFormat) dateTimeFormat.clone();
        // A null field path applies the editor to every Date property. Passing false makes an
        // empty field a binding error instead of binding it to null.
        binder.registerCustomEditor(Date.class, null,
                new CustomDateEditor(format, false));
    }

    /**
     * @param dateTimeFormat
     *            The dateTimeFormat to set.
     */
    public void setDateTimeFormat(SimpleDateFormat dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    /**
     * @return Returns the dateTimeFormat.
     */
    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setLockLogic(LockLogic lockLogic) {
        this.lockLogic = lockLogic;
    }

    public LockLogic getLockLogic() {
        return lockLogic;
    }

}
