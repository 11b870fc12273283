/*
 * Answers /search.do with the bound parameters' text, for example
 * "SearchParameters[conditions={city=Seoul}, sorting=[qty DESC], currentPage=1,
 * volumePerPage=10]", rendered by plainTextView.
 */
package hone.example;

import hone.core.jdbc.search.SearchParameters;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * An annotated controller: its SearchParameters come from SearchParameterArgumentResolver. The
 * method shares its name, and so its navigation history, with OrdersController.list.
 */
@Controller
public class SearchController {

	@RequestMapping("/search.do")
	public ModelAndView list(SearchParameters parameters) {
		return new ModelAndView("plainTextView", "parameters", parameters.toString());
	}
}
