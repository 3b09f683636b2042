package com.brivavex.stat.sanguo.servlet;

import javax.servlet.http.HttpServlet;

/**
 * Base of the web app's servlets.
 */
public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
}
