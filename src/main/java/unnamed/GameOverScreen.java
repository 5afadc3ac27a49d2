package unnamed;

/**
 * The game-over screen (id 9). GameCanvas paints it and sends any key back to the title; this
 * object only marks that the screen is up.
 */
final class GameOverScreen
{
}
