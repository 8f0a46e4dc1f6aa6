/*
 * Adapts HttpServlet so subclasses handle init, GET and POST through overridable hooks that take
 * wrapper objects instead of raw servlet types. The final init, doGet and doPost make the
 * container's call, pass a new wrapper to the hook, and narrow any exception to the
 * ServletException, IOException or RuntimeException the servlet API allows, wrapping anything else
 * in ServletException.
 */
package solvedex.servlet;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * This provides a wrapped structure to the standard HttpServlet so that subclasses
 * handle GET and POST requests through a SolveDexActionComms.
 *
 */
public abstract class AbstractWrappedHttpServlet extends HttpServlet
{
	private static final long		serialVersionUID	= 1L;
	/**
	 * Set only when init fails, to the same exception that is then thrown; otherwise it stays
	 * null.
	 */
	protected ServletException		initError;

	@Override
	public final void init(ServletConfig config) throws ServletException
	{
		try
		{
			// super.init runs first so the servlet already holds its config when doInit runs.
			super.init(config);
			this.doInit(new WrappedServletConfig(config));
		}
		catch (Exception ex)
		{
			if (ex instanceof ServletException)
				this.initError = (ServletException) ex;
			else
				this.initError = new ServletException(ex);

			throw this.initError;
		}
	}

	@Override
	protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{
			// A new SolveDexActionComms is built for each request, so per-request state is not
			// shared between calls.
			this.doGet(new SolveDexActionComms(req, resp));
		}
		catch (Exception e)
		{
			if (e instanceof ServletException)
				throw (ServletException) e;
			else if (e instanceof IOException)
				throw (IOException) e;
			else if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			else
				throw new ServletException(e);
		}
	}

	/**
	 * Does nothing by default, so a GET is answered with no body unless a subclass overrides this.
	 */
	protected void doGet(SolveDexActionComms comms) throws Exception
	{

	}

	@Override
	protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{
			this.doPost(new SolveDexActionComms(req, resp));
		}
		catch (Exception e)
		{
			if (e instanceof ServletException)
				throw (ServletException) e;
			else if (e instanceof IOException)
				throw (IOException) e;
			else if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			else
				throw new ServletException(e);
		}
	}

	protected void doPost(SolveDexActionComms comms) throws Exception
	{

	}


	protected void throwServletException(final String message) throws ServletException
	{
		throw new ServletException(message);
	}

	/**
	 * Rethrows IOException, ServletException and RuntimeException unchanged and wraps any other
	 * exception in a ServletException.
	 */
	protected void throwServletException(Exception e) throws Exception
	{
		if (e instanceof IOException)
			throw e;
		else if (e instanceof ServletException)
			throw e;
		else if (e instanceof RuntimeException)
			throw e;
		else
			throw new ServletException(e);
	}

	/**
	 * Override this method
	 *
	 * @param config
	 * @throws Exception
	 */
	protected void doInit(WrappedServletConfig config) throws Exception
	{

	}

	/**
	 * Exposes only init-parameter lookup from the container's ServletConfig.
	 */
	public static class WrappedServletConfig
	{
		private final ServletConfig	config;

		public WrappedServletConfig(ServletConfig c)
		{
			this.config = c;
		}

		public String getInitParameter(final String name)
		{
			return this.config.getInitParameter(name);
		}
	}
}
