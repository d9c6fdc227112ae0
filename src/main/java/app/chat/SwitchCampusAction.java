package app.chat;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainViewController;

import java.util.List;

/**
 * The "switch campus" answer to a link of another campus: opens the persona list of that campus,
 * whose choice moves the user there and opens the link again.
 */
class SwitchCampusAction implements Runnable {

	final CampusSwitchHandler handler;
	private final MainViewController pageManager;
	final List<SchoolPersona> resources;
	final School school;
	final String path;

	SwitchCampusAction(@NonNull CampusSwitchHandler handler, @NonNull MainViewController pageManager, @NonNull List<SchoolPersona> resources, @NonNull School school, @NonNull String path) {
		this.handler = handler;
		this.pageManager = pageManager;
		this.resources = resources;
		this.school = school;
		this.path = path;
	}

	@Override
	public void run() {
		// With exactly one persona, that persona is preselected. With none or several, the page
		// opens with nothing selected.
		SchoolPersona selected = resources.size() == 1 ? resources.get(0) : null;
		// Passes itself so the persona page can reach the handler, school and path fields, which
		// are package-visible for that reason.
		pageManager.showPage(new PersonaPageLoader(this, pageManager, selected, resources));
	}
}
