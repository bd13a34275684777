/*
 * A Spring Velocity view that puts AlrendszerInfo.getAlrendszerInfo() into the context under
 * alrendszer_info before each merge, so the templates can use it.
 */
package vpop.base;

import iop.common.AlrendszerInfo;

import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.springframework.web.servlet.view.velocity.VelocityView;

public class VelocityViewWithServiceInfos extends VelocityView
{
  protected void mergeTemplate(Template template, Context context, HttpServletResponse response) throws Exception
  {
     context.put("alrendszer_info", AlrendszerInfo.getAlrendszerInfo());

     template.merge(context, response.getWriter());
   }
}
